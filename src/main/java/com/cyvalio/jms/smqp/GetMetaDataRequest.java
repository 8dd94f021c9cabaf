/*
 * Asks for connection metadata. Having no fields, it inherits the base wire content and only
 * supplies dump id 5, its GetMetaDataReply and its SMQPVisitor dispatch.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;


/**
 * SMQP request GetMetaData (dump id 5).
 */
public class GetMetaDataRequest extends Request
{
  public GetMetaDataRequest()
  {
    super(0, true);
  }

  public GetMetaDataRequest(int dispatchId)
  {
    super(dispatchId, true);
  }

  public int getDumpId()
  {
    return 5;
  }

  protected Reply createReplyInstance()
  {
    return new GetMetaDataReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitGetMetaDataRequest(this);
  }
}
