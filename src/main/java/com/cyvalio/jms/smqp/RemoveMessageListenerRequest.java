/*
 * Asks to remove the message listener from the consumer named by queueConsumerId. The id is an int
 * written after the base request content and read back in the same order. accept routes the
 * request to an SMQPVisitor, and createReplyInstance pairs it with RemoveMessageListenerReply,
 * which adds no fields to the base reply.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request RemoveMessageListener (dump id 37).
 */
public class RemoveMessageListenerRequest extends Request
{
  /**
   * Stays 0 until the constructor, the setter or readContent sets it; nothing here checks its
   * value.
   */
  int queueConsumerId = 0;

  public RemoveMessageListenerRequest()
  {
    super(0, true);
  }

  public RemoveMessageListenerRequest(int dispatchId, int queueConsumerId)
  {
    super(dispatchId, true);
    this.queueConsumerId = queueConsumerId;
  }

  public int getQueueConsumerId() { return queueConsumerId; }
  public void setQueueConsumerId(int queueConsumerId) { this.queueConsumerId = queueConsumerId; }

  public int getDumpId()
  {
    return 37;
  }

  protected Reply createReplyInstance()
  {
    return new RemoveMessageListenerReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitRemoveMessageListenerRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(queueConsumerId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    queueConsumerId = in.readInt();
  }
}
