/*
 * Asks to close a queue consumer, and is answered by a CloseConsumerReply. After the base content
 * it writes the session dispatch id and then the consumer id as two ints. readContent reads them
 * in the same order.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request CloseConsumer (dump id 57).
 */
public class CloseConsumerRequest extends Request
{
  int sessionDispatchId = 0;
  /**
   * QueueReceiverImpl.close fills this with its consumer id. It puts the session's dispatch id in
   * sessionDispatchId and passes 0 as the request dispatch id.
   */
  int queueConsumerId = 0;

  public CloseConsumerRequest()
  {
    super(0, true);
  }

  public CloseConsumerRequest(int dispatchId, int sessionDispatchId, int queueConsumerId)
  {
    super(dispatchId, true);
    this.sessionDispatchId = sessionDispatchId;
    this.queueConsumerId = queueConsumerId;
  }

  public int getSessionDispatchId() { return sessionDispatchId; }
  public void setSessionDispatchId(int sessionDispatchId) { this.sessionDispatchId = sessionDispatchId; }
  public int getQueueConsumerId() { return queueConsumerId; }
  public void setQueueConsumerId(int queueConsumerId) { this.queueConsumerId = queueConsumerId; }

  public int getDumpId()
  {
    return 57;
  }

  protected Reply createReplyInstance()
  {
    return new CloseConsumerReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCloseConsumerRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(sessionDispatchId);
    out.writeInt(queueConsumerId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    sessionDispatchId = in.readInt();
    // Swapping these reads would exchange the session id and the consumer id, since both are plain
    // ints.
    queueConsumerId = in.readInt();
  }
}
