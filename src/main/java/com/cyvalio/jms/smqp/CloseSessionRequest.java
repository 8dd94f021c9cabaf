/*
 * Asks to close the session named by sessionDispatchId, and is answered by a CloseSessionReply.
 * The request's own dispatch id is a separate value from the session id it carries. The content is
 * the base request content followed by that one int.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request CloseSession (dump id 18).
 */
public class CloseSessionRequest extends Request
{
  int sessionDispatchId = 0;

  public CloseSessionRequest()
  {
    super(0, true);
  }

  public CloseSessionRequest(int dispatchId, int sessionDispatchId)
  {
    super(dispatchId, true);
    this.sessionDispatchId = sessionDispatchId;
  }

  public int getSessionDispatchId() { return sessionDispatchId; }
  public void setSessionDispatchId(int sessionDispatchId) { this.sessionDispatchId = sessionDispatchId; }

  public int getDumpId()
  {
    return 18;
  }

  protected Reply createReplyInstance()
  {
    return new CloseSessionReply();
  }

  /**
   * The cast throws ClassCastException for a visitor other than an SMQPVisitor.
   */
  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCloseSessionRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    // Written after the base content, so readContent takes the base fields first and this int
    // last.
    out.writeInt(sessionDispatchId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    sessionDispatchId = in.readInt();
  }
}
