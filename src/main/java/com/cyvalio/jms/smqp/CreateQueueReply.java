package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to CreateQueueRequest (dump id 14).
 */
public class CreateQueueReply extends Reply
{
  /**
   * No payload; dump id 14 pairs with request 13.
   */
  public int getDumpId()
  {
    return 14;
  }
}
