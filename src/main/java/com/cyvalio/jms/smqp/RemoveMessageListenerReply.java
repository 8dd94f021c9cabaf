package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to RemoveMessageListenerRequest (dump id 38).
 */
public class RemoveMessageListenerReply extends Reply
{
  /**
   * Must match case 38 in SMQPFactory; the reply has no fields of its own.
   */
  public int getDumpId()
  {
    return 38;
  }
}
