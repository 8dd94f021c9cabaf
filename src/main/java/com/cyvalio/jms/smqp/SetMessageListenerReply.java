package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to SetMessageListenerRequest (dump id 36).
 */
public class SetMessageListenerReply extends Reply
{
  /**
   * Must match case 36 in SMQPFactory; the reply has no fields of its own.
   */
  public int getDumpId()
  {
    return 36;
  }
}
