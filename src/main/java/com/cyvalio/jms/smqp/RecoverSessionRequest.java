/*
 * Asks to recover a session. Having no fields of its own, it inherits the base wire content and
 * only supplies dump id 41, a RecoverSessionReply with no added fields, and its SMQPVisitor
 * dispatch.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;


/**
 * SMQP request RecoverSession (dump id 41).
 */
public class RecoverSessionRequest extends Request
{
  public RecoverSessionRequest()
  {
    super(0, true);
  }

  public RecoverSessionRequest(int dispatchId)
  {
    super(dispatchId, true);
  }

  public int getDumpId()
  {
    return 41;
  }

  protected Reply createReplyInstance()
  {
    return new RecoverSessionReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitRecoverSessionRequest(this);
  }
}
