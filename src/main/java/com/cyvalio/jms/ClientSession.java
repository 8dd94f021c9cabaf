/*
 * Ties a dispatch id the router gave to a session on one ClientConnection. Each create method
 * sends a request tagged with that id and wraps the producer or consumer id from the reply in a
 * sender or receiver. Queues must be QueueImpl instances, because they are cast. close sends 0 and
 * the dispatch id through the connection.
 */
package com.cyvalio.jms;

import com.cyvalio.jms.smqp.CloseSessionRequest;
import com.cyvalio.jms.smqp.CreateConsumerReply;
import com.cyvalio.jms.smqp.CreateConsumerRequest;
import com.cyvalio.jms.smqp.CreateProducerReply;
import com.cyvalio.jms.smqp.CreateProducerRequest;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;

/**
 * A session of a client connection (auto acknowledge): senders and receivers on queues.
 */
public class ClientSession
{
  ClientConnection connection = null;
  int dispatchId = 0;

  ClientSession(ClientConnection connection, int dispatchId)
  {
    this.connection = connection;
    this.dispatchId = dispatchId;
  }

  public QueueSender createSender(Queue queue)
    throws JMSException
  {
    CreateProducerReply reply = (CreateProducerReply) connection.request(new CreateProducerRequest(dispatchId, (QueueImpl) queue));
    return new QueueSenderImpl(this, (QueueImpl) queue, reply.getQueueProducerId());
  }

  /**
   * @param queue a queue of the router, named with the router ("queue@router")
   */
  public QueueReceiver createReceiver(Queue queue)
    throws JMSException
  {
    CreateConsumerReply reply = (CreateConsumerReply) connection.request(new CreateConsumerRequest(dispatchId, (QueueImpl) queue, null));
    return new QueueReceiverImpl(this, (QueueImpl) queue, reply.getQueueConsumerId());
  }

  public void close()
    throws JMSException
  {
    connection.request(new CloseSessionRequest(0, dispatchId));
  }
}
