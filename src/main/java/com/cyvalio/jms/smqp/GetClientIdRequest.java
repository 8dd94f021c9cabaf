/*
 * Asks for the client id. Having no fields, it inherits the base wire content and only supplies
 * dump id 1, its GetClientIdReply and its SMQPVisitor dispatch.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;


/**
 * SMQP request GetClientId (dump id 1).
 */
public class GetClientIdRequest extends Request
{
  public GetClientIdRequest()
  {
    super(0, true);
  }

  public GetClientIdRequest(int dispatchId)
  {
    super(dispatchId, true);
  }

  public int getDumpId()
  {
    return 1;
  }

  protected Reply createReplyInstance()
  {
    return new GetClientIdReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitGetClientIdRequest(this);
  }
}
