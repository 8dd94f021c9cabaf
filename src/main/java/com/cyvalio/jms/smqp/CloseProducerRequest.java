/*
 * Asks to close a queue producer, and is answered by a CloseProducerReply. Its content is the base
 * request content followed by the producer id as one int.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request CloseProducer (dump id 27).
 */
public class CloseProducerRequest extends Request
{
  int queueProducerId = 0;

  public CloseProducerRequest()
  {
    super(0, true);
  }

  public CloseProducerRequest(int dispatchId, int queueProducerId)
  {
    super(dispatchId, true);
    // QueueSenderImpl.close passes the session's dispatch id here as dispatchId, along with its
    // producer id.
    this.queueProducerId = queueProducerId;
  }

  public int getQueueProducerId() { return queueProducerId; }
  public void setQueueProducerId(int queueProducerId) { this.queueProducerId = queueProducerId; }

  public int getDumpId()
  {
    return 27;
  }

  protected Reply createReplyInstance()
  {
    return new CloseProducerReply();
  }

  /**
   * Any visitor other than an SMQPVisitor makes the cast throw ClassCastException.
   */
  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCloseProducerRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(queueProducerId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    queueProducerId = in.readInt();
  }
}
