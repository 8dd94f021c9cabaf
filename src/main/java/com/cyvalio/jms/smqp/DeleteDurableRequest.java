/*
 * Asks to delete a durable subscription by a durableName string, the same kind of field that
 * CreateDurableRequest carries. The name is written after the base request content and read back
 * the same way. accept routes the request to an SMQPVisitor, and its DeleteDurableReply adds no
 * fields beyond the base reply.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request DeleteDurable (dump id 49).
 */
public class DeleteDurableRequest extends Request
{
  String durableName = null;

  /**
   * Receiver-side constructor: durableName stays null until readContent.
   */
  public DeleteDurableRequest()
  {
    super(0, true);
  }

  public DeleteDurableRequest(int dispatchId, String durableName)
  {
    super(dispatchId, true);
    this.durableName = durableName;
  }

  public String getDurableName() { return durableName; }
  public void setDurableName(String durableName) { this.durableName = durableName; }

  public int getDumpId()
  {
    return 49;
  }

  protected Reply createReplyInstance()
  {
    return new DeleteDurableReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitDeleteDurableRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    SMQPUtil.writeString(out, durableName);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    durableName = SMQPUtil.readString(in);
  }
}
