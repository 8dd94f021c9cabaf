package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to AcknowledgeMessageRequest (dump id 40).
 */
public class AcknowledgeMessageReply extends Reply
{
  public int getDumpId()
  {
    // Must stay 40: this id tells the reader which class to build for this reply.
    return 40;
  }
}
