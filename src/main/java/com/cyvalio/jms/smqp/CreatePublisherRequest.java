/*
 * Asks for a publisher on a topic. The topic follows the base request content on the wire, and
 * readContent restores it in that order. A receiver fills an empty instance, then accept routes it
 * to an SMQPVisitor. createReplyInstance pairs it with CreatePublisherReply.
 */
package com.cyvalio.jms.smqp;

import com.cyvalio.jms.DestinationImpl;
import com.cyvalio.jms.TopicImpl;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request CreatePublisher (dump id 43).
 */
public class CreatePublisherRequest extends Request
{
  TopicImpl topic = null;

  public CreatePublisherRequest()
  {
    super(0, true);
  }

  public CreatePublisherRequest(int dispatchId, TopicImpl topic)
  {
    super(dispatchId, true);
    this.topic = topic;
  }

  public TopicImpl getTopic() { return topic; }
  public void setTopic(TopicImpl topic) { this.topic = topic; }

  public int getDumpId()
  {
    return 43;
  }

  protected Reply createReplyInstance()
  {
    return new CreatePublisherReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCreatePublisherRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    DestinationImpl.writeDestination(out, topic);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    // The cast fails with ClassCastException if the stream carries a destination that is not a
    // TopicImpl, for example a QueueImpl.
    topic = (TopicImpl) DestinationImpl.readDestination(in);
  }
}
