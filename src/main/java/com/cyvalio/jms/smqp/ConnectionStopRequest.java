/*
 * Requests that the connection stop, and is answered by a ConnectionStopReply. It does not
 * override writeContent, so its wire form is only what the base class writes.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;


/**
 * SMQP request ConnectionStop (dump id 16).
 */
public class ConnectionStopRequest extends Request
{
  public ConnectionStopRequest()
  {
    super(0, true);
  }

  public ConnectionStopRequest(int dispatchId)
  {
    super(dispatchId, true);
  }

  public int getDumpId()
  {
    return 16;
  }

  protected Reply createReplyInstance()
  {
    return new ConnectionStopReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitConnectionStopRequest(this);
  }
}
