/*
 * Carries a request to create a consumer on a queue, with an optional message selector, and
 * converts it to and from a byte stream. The sender fills it through the three-argument
 * constructor. The receiver builds it empty, fills it with readContent and hands it through accept
 * to an SMQPVisitor. createReplyInstance pairs it with CreateConsumerReply.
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
 * SMQP request CreateConsumer (dump id 31).
 */
public class CreateConsumerRequest extends Request
{
  QueueImpl queue = null;
  String messageSelector = null;

  public CreateConsumerRequest()
  {
    super(0, true);
  }

  public CreateConsumerRequest(int dispatchId, QueueImpl queue, String messageSelector)
  {
    super(dispatchId, true);
    this.queue = queue;
    this.messageSelector = messageSelector;
  }

  public QueueImpl getQueue() { return queue; }
  public void setQueue(QueueImpl queue) { this.queue = queue; }
  public String getMessageSelector() { return messageSelector; }
  public void setMessageSelector(String messageSelector) { this.messageSelector = messageSelector; }

  public int getDumpId()
  {
    return 31;
  }

  protected Reply createReplyInstance()
  {
    return new CreateConsumerReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCreateConsumerRequest(this);
  }

  /**
   * The base-class content goes first, then the queue, then the selector. readContent must read in
   * exactly this order, or every later field is misparsed.
   */
  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    DestinationImpl.writeDestination(out, queue);
    SMQPUtil.writeString(out, messageSelector);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    // The cast throws ClassCastException if the stream holds a destination that is not a
    // QueueImpl.
    queue = (QueueImpl) DestinationImpl.readDestination(in);
    messageSelector = SMQPUtil.readString(in);
  }
}
