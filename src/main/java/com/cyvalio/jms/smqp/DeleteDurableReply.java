package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to DeleteDurableRequest (dump id 50).
 */
public class DeleteDurableReply extends Reply
{
  /**
   * Must match case 50 in SMQPFactory; the reply has no fields of its own.
   */
  public int getDumpId()
  {
    return 50;
  }
}
