/*
 * Pulls messages from a router queue by sending a ConsumeMessageRequest over the session's
 * connection and returning the message carried in the reply. The three receive variants differ
 * only in the blocking flag and the timeout they pass. close sends a CloseConsumerRequest for the
 * same consumer id.
 */
package com.cyvalio.jms;

import com.cyvalio.jms.smqp.CloseConsumerRequest;
import com.cyvalio.jms.smqp.ConsumeMessageReply;
import com.cyvalio.jms.smqp.ConsumeMessageRequest;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

/**
 * Receives messages of a queue of the router, synchronously; message listeners are not offered.
 */
public class QueueReceiverImpl implements QueueReceiver
{
  ClientSession session = null;
  QueueImpl queue = null;
  /**
   * Consumer id of this receiver. Every request it sends names it.
   */
  int consumerId = 0;

  QueueReceiverImpl(ClientSession session, QueueImpl queue, int consumerId)
  {
    this.session = session;
    this.queue = queue;
    this.consumerId = consumerId;
  }

  public Queue getQueue() { return queue; }
  public String getMessageSelector() { return null; }
  public MessageListener getMessageListener() { return null; }

  public void setMessageListener(MessageListener listener) throws JMSException
  {
    throw new JMSException("message listeners are not supported by this client");
  }

  private Message consume(boolean blocking, long timeout) throws JMSException
  {
    // The cast relies on the connection answering a ConsumeMessageRequest with its
    // ConsumeMessageReply.
    ConsumeMessageReply reply = (ConsumeMessageReply) session.connection.request(
      new ConsumeMessageRequest(session.dispatchId, consumerId, blocking, timeout));
    return reply.getMessage();
  }

  public Message receive() throws JMSException
  {
    return consume(true, 0);
  }

  /**
   * @return the next message, or null if none comes within the timeout (0: wait without end)
   */
  public Message receive(long timeout) throws JMSException
  {
    // A zero timeout goes to the blocking form. For example, receive(500) sends blocking false
    // with timeout 500.
    return timeout == 0 ? receive() : consume(false, timeout);
  }

  public Message receiveNoWait() throws JMSException
  {
    return consume(false, 0);
  }

  public void close() throws JMSException
  {
    // Addressed with dispatch id 0, and carries the session's dispatch id and this consumer id as
    // content.
    session.connection.request(new CloseConsumerRequest(0, session.dispatchId, consumerId));
  }
}
