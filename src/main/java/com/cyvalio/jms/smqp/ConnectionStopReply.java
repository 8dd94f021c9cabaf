package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to ConnectionStopRequest (dump id 17).
 */
public class ConnectionStopReply extends Reply
{
  /**
   * Empty reply; dump id 17 is the request's 16 plus one.
   */
  public int getDumpId()
  {
    return 17;
  }
}
