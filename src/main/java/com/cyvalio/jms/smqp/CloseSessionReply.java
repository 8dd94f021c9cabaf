package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to CloseSessionRequest (dump id 19).
 */
public class CloseSessionReply extends Reply
{
  /**
   * Nothing beyond the base reply; dump id 19 answers request 18.
   */
  public int getDumpId()
  {
    return 19;
  }
}
