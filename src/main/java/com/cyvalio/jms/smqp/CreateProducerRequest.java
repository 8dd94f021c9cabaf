/*
 * Asks for a producer on a queue and writes the queue after the base request content. The receiver
 * fills an empty instance with readContent and dispatches it to an SMQPVisitor.
 * createReplyInstance pairs it with CreateProducerReply, which returns the producer id.
 */
package com.cyvalio.jms.smqp;

import com.cyvalio.jms.DestinationImpl;
import com.cyvalio.jms.QueueImpl;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request CreateProducer (dump id 25).
 */
public class CreateProducerRequest extends Request
{
  QueueImpl queue = null;

  public CreateProducerRequest()
  {
    super(0, true);
  }

  /**
   * Passes true as the second base argument. This is the slot that ProduceMessageRequest fills
   * from its replyRequired parameter, so every instance built here carries that flag set.
   */
  public CreateProducerRequest(int dispatchId, QueueImpl queue)
  {
    super(dispatchId, true);
    this.queue = queue;
  }

  public QueueImpl getQueue() { return queue; }
  public void setQueue(QueueImpl queue) { this.queue = queue; }

  public int getDumpId()
  {
    return 25;
  }

  protected Reply createReplyInstance()
  {
    return new CreateProducerReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCreateProducerRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    DestinationImpl.writeDestination(out, queue);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    queue = (QueueImpl) DestinationImpl.readDestination(in);
  }
}
