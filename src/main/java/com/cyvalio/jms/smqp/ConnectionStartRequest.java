/*
 * Requests that the connection start. It passes false as the second base constructor argument and
 * returns null from createReplyInstance. The requests here that have a reply class pass true
 * instead.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;


/**
 * SMQP request ConnectionStart (dump id 15), without a reply.
 */
public class ConnectionStartRequest extends Request
{
  public ConnectionStartRequest()
  {
    super(0, false);
  }

  public ConnectionStartRequest(int dispatchId)
  {
    super(dispatchId, false);
  }

  public int getDumpId()
  {
    return 15;
  }

  protected Reply createReplyInstance()
  {
    return null;
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitConnectionStartRequest(this);
  }
}
