/*
 * Returns a client id string in answer to GetClientIdRequest (dump id 1). The string is written
 * with SMQPUtil.writeString after the base reply content and read back in the same order.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to GetClientIdRequest (dump id 2).
 */
public class GetClientIdReply extends Reply
{
  String clientId = null;

  public String getClientId() { return clientId; }
  public void setClientId(String clientId) { this.clientId = clientId; }

  public int getDumpId()
  {
    return 2;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    SMQPUtil.writeString(out, clientId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    clientId = SMQPUtil.readString(in);
  }
}
