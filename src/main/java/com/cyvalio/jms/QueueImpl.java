/*
 * Names a router queue. The name is kept as given and put on the wire with writeUTF by writeName.
 */
package com.cyvalio.jms;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Queue;

/**
 * A queue, named "queue" or "queue@router".
 */
public class QueueImpl extends DestinationImpl implements Queue
{
  String queueName = null;

  public QueueImpl(String queueName)
  {
    this(queueName, QUEUE);
  }

  public QueueImpl(String queueName, int type)
  {
    super(type);
    this.queueName = queueName;
  }

  public String getQueueName()
    throws JMSException
  {
    return queueName;
  }

  public void setQueueName(String queueName)
  {
    this.queueName = queueName;
  }

  void writeName(DataOutputStream out)
    throws IOException
  {
    // writeUTF throws a NullPointerException when queueName is null, so a name has to be set
    // before this is called.
    out.writeUTF(queueName);
  }

  public String toString()
  {
    return queueName;
  }
}
