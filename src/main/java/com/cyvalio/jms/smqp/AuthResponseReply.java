package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to AuthResponseRequest (dump id 24).
 */
public class AuthResponseReply extends Reply
{
  /**
   * No payload of its own; dump id 24 follows the request's 23.
   */
  public int getDumpId()
  {
    return 24;
  }
}
