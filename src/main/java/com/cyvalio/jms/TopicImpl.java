package com.cyvalio.jms;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.jms.Topic;

/**
 * A topic. The topic manager backs it with a queue, whose name it carries as its queue name.
 */
public class TopicImpl extends QueueImpl implements Topic
{
  String topicName = null;

  public TopicImpl(String topicName)
  {
    this(topicName, TOPIC);
  }

  public TopicImpl(String topicName, int type)
  {
    // No queue name at first. The backing queue name is set later through setQueueName, or read in
    // by readDestination.
    super(null, type);
    this.topicName = topicName;
  }

  public String getTopicName()
  {
    return topicName;
  }

  void writeName(DataOutputStream out)
    throws IOException
  {
    // The topic name comes first, then the queue name, which may be null; readDestination reads
    // them in this order.
    out.writeUTF(topicName);
    MessageImpl.writeString(out, queueName);
  }

  public String toString()
  {
    return topicName;
  }
}
