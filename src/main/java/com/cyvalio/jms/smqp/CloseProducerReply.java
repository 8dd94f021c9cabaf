package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to CloseProducerRequest (dump id 28).
 */
public class CloseProducerReply extends Reply
{
  /**
   * No payload of its own; dump id 28 pairs with request 27.
   */
  public int getDumpId()
  {
    return 28;
  }
}
