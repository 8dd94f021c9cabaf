package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to AsyncMessageDeliveryRequest (dump id 52).
 */
public class AsyncMessageDeliveryReply extends Reply
{
  /**
   * Adds no fields; only dump id 52, one above the request's 51, marks it.
   */
  public int getDumpId()
  {
    return 52;
  }
}
