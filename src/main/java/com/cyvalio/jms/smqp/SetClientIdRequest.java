/*
 * Asks for a client id to be set, carrying it as a nullable string after the base request's
 * content. The factory builds it empty for id 3 and readContent fills it, senders use the
 * two-argument constructor, and createReplyInstance pairs it with SetClientIdReply.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request SetClientId (dump id 3).
 */
public class SetClientIdRequest extends Request
{
  String clientId = null;

  /**
   * The factory needs this no-argument form; clientId stays null until readContent or setClientId
   * sets it.
   */
  public SetClientIdRequest()
  {
    super(0, true);
  }

  public SetClientIdRequest(int dispatchId, String clientId)
  {
    super(dispatchId, true);
    this.clientId = clientId;
  }

  public String getClientId() { return clientId; }
  public void setClientId(String clientId) { this.clientId = clientId; }

  public int getDumpId()
  {
    return 3;
  }

  protected Reply createReplyInstance()
  {
    return new SetClientIdReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitSetClientIdRequest(this);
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
