package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to RollbackRequest (dump id 56).
 */
public class RollbackReply extends Reply
{
  /**
   * Must match case 56 in SMQPFactory; the reply has no fields of its own.
   */
  public int getDumpId()
  {
    return 56;
  }
}
