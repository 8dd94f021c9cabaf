package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to DeleteTmpQueueRequest (dump id 10).
 */
public class DeleteTmpQueueReply extends Reply
{
  /**
   * Must match case 10 in SMQPFactory; the reply has no fields of its own.
   */
  public int getDumpId()
  {
    return 10;
  }
}
