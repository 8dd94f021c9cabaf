/*
 * Asks for the next message of a queue consumer, and is answered by a ConsumeMessageReply. After
 * the base content it writes the consumer id, the blocking flag and the timeout, thirteen bytes in
 * all. readContent reads them back in that order.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request ConsumeMessage (dump id 33).
 */
public class ConsumeMessageRequest extends Request
{
  int queueConsumerId = 0;
  boolean blocking = false;
  /**
   * QueueReceiverImpl sends blocking true with 0 for receive(), and blocking false with the
   * caller's timeout for receive(timeout). It sends blocking false with 0 for receiveNoWait.
   */
  long blockTimeout = 0;

  public ConsumeMessageRequest()
  {
    super(0, true);
  }

  public ConsumeMessageRequest(int dispatchId, int queueConsumerId, boolean blocking, long blockTimeout)
  {
    super(dispatchId, true);
    this.queueConsumerId = queueConsumerId;
    this.blocking = blocking;
    this.blockTimeout = blockTimeout;
  }

  public int getQueueConsumerId() { return queueConsumerId; }
  public void setQueueConsumerId(int queueConsumerId) { this.queueConsumerId = queueConsumerId; }
  public boolean isBlocking() { return blocking; }
  public void setBlocking(boolean blocking) { this.blocking = blocking; }
  public long getBlockTimeout() { return blockTimeout; }
  public void setBlockTimeout(long blockTimeout) { this.blockTimeout = blockTimeout; }

  public int getDumpId()
  {
    return 33;
  }

  protected Reply createReplyInstance()
  {
    return new ConsumeMessageReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitConsumeMessageRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(queueConsumerId);
    out.writeBoolean(blocking);
    out.writeLong(blockTimeout);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    queueConsumerId = in.readInt();
    blocking = in.readBoolean();
    // Reading the long before the boolean would shift every field that follows.
    blockTimeout = in.readLong();
  }
}
