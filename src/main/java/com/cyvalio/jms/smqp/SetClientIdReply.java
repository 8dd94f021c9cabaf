/*
 * Carries a client id back for SetClientIdRequest under dump id 4, writing it after the base
 * reply's content with a presence flag so that null survives the round trip.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to SetClientIdRequest (dump id 4).
 */
public class SetClientIdReply extends Reply
{
  String clientId = null;

  public String getClientId() { return clientId; }
  public void setClientId(String clientId) { this.clientId = clientId; }

  public int getDumpId()
  {
    return 4;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    // Written after super here and read after super in readContent, so both sides keep the same
    // order.
    SMQPUtil.writeString(out, clientId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    clientId = SMQPUtil.readString(in);
  }
}
