package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

/**
 * Sent on idle connections to keep them alive; readers skip it (dump id 63).
 */
public class KeepAliveRequest extends Request
{
  public static final int DUMP_ID = 63;

  /**
   * Passes false where ProduceMessageRequest passes replyRequired, and createReplyInstance returns
   * null, so no reply is built.
   */
  public KeepAliveRequest()
  {
    super(0, false);
  }

  public int getDumpId()
  {
    return DUMP_ID;
  }

  protected Reply createReplyInstance()
  {
    return null;
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitKeepAliveRequest(this);
  }
}
