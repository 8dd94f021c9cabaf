package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

/**
 * SMQP reply to RecoverSessionRequest (dump id 42).
 */
public class RecoverSessionReply extends Reply
{
  /**
   * Must match case 42 in SMQPFactory; the reply has no fields of its own.
   */
  public int getDumpId()
  {
    return 42;
  }
}
