package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to CloseConsumerRequest (dump id 58).
 */
public class CloseConsumerReply extends Reply
{
  /**
   * Carries nothing beyond the base reply; only dump id 58 identifies it.
   */
  public int getDumpId()
  {
    return 58;
  }
}
