/*
 * Sends messages to the one queue it was created for. Every send overload funnels into the
 * six-argument send. That method checks the destination and stamps destination, delivery mode,
 * priority, expiration, timestamp and message id on the message. It then sends a
 * ProduceMessageRequest through the session's connection. The per-sender defaults held in the
 * fields fill in whatever an overload does not pass.
 */
package com.cyvalio.jms;

import com.cyvalio.jms.smqp.CloseProducerRequest;
import com.cyvalio.jms.smqp.ProduceMessageRequest;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

/**
 * Sends messages of the client to a queue of the router.
 */
public class QueueSenderImpl implements QueueSender
{
  /**
   * Counter for message ids, shared by all senders of this class. It is read and incremented only
   * under the class lock.
   */
  static long nextId = 0;

  ClientSession session = null;
  QueueImpl queue = null;
  int producerId = 0;
  int deliveryMode = DeliveryMode.PERSISTENT;
  int priority = Message.DEFAULT_PRIORITY;
  long timeToLive = Message.DEFAULT_TIME_TO_LIVE;
  boolean disableMessageID = false;
  boolean disableMessageTimestamp = false;

  QueueSenderImpl(ClientSession session, QueueImpl queue, int producerId)
  {
    this.session = session;
    this.queue = queue;
    this.producerId = producerId;
  }

  public Queue getQueue() { return queue; }
  public Destination getDestination() { return queue; }
  public void setDisableMessageID(boolean value) { disableMessageID = value; }
  public boolean getDisableMessageID() { return disableMessageID; }
  public void setDisableMessageTimestamp(boolean value) { disableMessageTimestamp = value; }
  public boolean getDisableMessageTimestamp() { return disableMessageTimestamp; }
  public void setDeliveryMode(int deliveryMode) { this.deliveryMode = deliveryMode; }
  public int getDeliveryMode() { return deliveryMode; }
  public void setPriority(int priority) { this.priority = priority; }
  public int getPriority() { return priority; }
  public void setTimeToLive(long timeToLive) { this.timeToLive = timeToLive; }
  public long getTimeToLive() { return timeToLive; }

  public void send(Message message) throws JMSException
  {
    send(queue, message, deliveryMode, priority, timeToLive);
  }

  public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException
  {
    send(queue, message, deliveryMode, priority, timeToLive);
  }

  public void send(Queue queue, Message message) throws JMSException
  {
    send(queue, message, deliveryMode, priority, timeToLive);
  }

  public void send(Destination destination, Message message) throws JMSException
  {
    send(destination, message, deliveryMode, priority, timeToLive);
  }

  public void send(Queue queue, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException
  {
    send((Destination) queue, message, deliveryMode, priority, timeToLive);
  }

  /**
   * Only this sender's queue can be sent to.
   */
  public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException
  {
    // This is a reference comparison, so a different QueueImpl with the same name is rejected. The
    // check runs before any header is set, which leaves a rejected message unchanged.
    if (destination != queue)
      throw new JMSException("this sender sends to " + queue + " only");
    long now = System.currentTimeMillis();
    message.setJMSDestination(queue);
    message.setJMSDeliveryMode(deliveryMode);
    message.setJMSPriority(priority);
    // A time to live of zero means no expiry. Otherwise, now 1000 and a time to live of 500 give
    // expiration 1500.
    message.setJMSExpiration(timeToLive == 0 ? 0 : now + timeToLive);
    message.setJMSTimestamp(disableMessageTimestamp ? 0 : now);
    synchronized (QueueSenderImpl.class)
    {
      // With now 1000 and nextId 7 the id is "ID:1000-7" and nextId becomes 8. Two sends in the
      // same millisecond therefore still get different ids.
      message.setJMSMessageID(disableMessageID ? null : "ID:" + now + "-" + nextId++);
    }
    // A message that is not a MessageImpl fails here with a ClassCastException.
    session.connection.request(new ProduceMessageRequest(session.dispatchId, producerId, (MessageImpl) message, true));
  }

  public void close() throws JMSException
  {
    session.connection.request(new CloseProducerRequest(session.dispatchId, producerId));
  }
}
