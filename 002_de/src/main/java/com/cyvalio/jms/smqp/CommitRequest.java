package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;


/**
 * SMQP request Commit (dump id 53).
 */
public class CommitRequest extends Request
{
  public CommitRequest()
  {
    super(0, true);
  }

  public CommitRequest(int dispatchId)
  {
    super(dispatchId, true);
  }

  public int getDumpId()
  {
    return 53;
  }

  protected Reply createReplyInstance()
  {
    return new CommitReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCommitRequest(this);
  }
}
