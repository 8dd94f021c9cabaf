/*
 * Defines the SMQP rollback request: the factory builds it empty for dump id 55,
 * createReplyInstance pairs it with RollbackReply, and accept casts the visitor to SMQPVisitor to
 * call visitRollbackRequest.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;


/**
 * SMQP request Rollback (dump id 55).
 */
public class RollbackRequest extends Request
{
  public RollbackRequest()
  {
    super(0, true);
  }

  public RollbackRequest(int dispatchId)
  {
    super(dispatchId, true);
  }

  public int getDumpId()
  {
    return 55;
  }

  protected Reply createReplyInstance()
  {
    return new RollbackReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitRollbackRequest(this);
  }
}
