/*
 * Asks for a temporary queue. It has no fields and does not override the wire methods, so its
 * content is only what the base class writes. It supplies just its dump id, its
 * CreateTmpQueueReply and its SMQPVisitor dispatch.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;


/**
 * SMQP request CreateTmpQueue (dump id 7).
 */
public class CreateTmpQueueRequest extends Request
{
  public CreateTmpQueueRequest()
  {
    super(0, true);
  }

  public CreateTmpQueueRequest(int dispatchId)
  {
    super(dispatchId, true);
  }

  public int getDumpId()
  {
    return 7;
  }

  protected Reply createReplyInstance()
  {
    return new CreateTmpQueueReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCreateTmpQueueRequest(this);
  }
}
