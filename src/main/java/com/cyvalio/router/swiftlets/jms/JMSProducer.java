/*
 * Wraps one queue sender for a client producer and collects messages in a push transaction. The
 * transaction is created by the first produceMessage and discarded after each commit or rollback.
 * Commit and rollback do nothing when no transaction is open. Produce, commit and rollback throw
 * once the producer is closed.
 */
package com.cyvalio.router.swiftlets.jms;

import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.auth.ActiveLogin;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.queue.QueuePushTransaction;
import com.cyvalio.swiftlet.queue.QueueSender;

import javax.jms.Message;

/** Represents a JMS Producer
 *
 */
public class JMSProducer
{
  int producerId = -1;
  ActiveLogin activeLogin = null;
  QueueManager queueManager = null;
  QueueSender queueSender = null;
  QueuePushTransaction transaction = null;
  boolean closed = false;

  JMSProducer(int producerId, String queueName, ActiveLogin activeLogin) throws Exception
  {
    this.producerId = producerId;
    this.activeLogin = activeLogin;
    queueManager = (QueueManager) SwiftletManager.getInstance().getSwiftlet("sys$queuemanager");
    queueSender = queueManager.createQueueSender(queueName, activeLogin);
  }

  private void verifyState() throws Exception
  {
    if (closed)
      throw new Exception("producer is closed");
  }

  int getProducerId()
  {
    return producerId;
  }

  /**
   * Reads the name from the sender, which a close that completes without error sets to null.
   */
  String getQueueName()
  {
    return queueSender.getQueueName();
  }

  long getFlowControlDelay()
  {
    return queueSender.getFlowControlDelay();
  }

  /**
   * The first message after a commit or rollback opens a new transaction, and later messages join
   * it until the next commit or rollback.
   */
  void produceMessage(Message message) throws Exception
  {
    verifyState();
    if (transaction == null)
      transaction = queueSender.createTransaction();
    transaction.putMessage(message);
  }

  void commit() throws Exception
  {
    verifyState();
    if (transaction != null)
    {
      transaction.commit();
      // Clearing the field lets the next produceMessage start a fresh transaction.
      transaction = null;
    }
  }

  void rollback() throws Exception
  {
    verifyState();
    if (transaction != null)
    {
      transaction.rollback();
      transaction = null;
    }
  }

  public boolean isClosed()
  {
    return closed;
  }

  void close()
  {
    if (closed)
      return;
    // Set before the cleanup, so a second call returns at once even when the cleanup throws.
    closed = true;
    try
    {
      // Uncommitted messages are rolled back before the sender closes, which closes even when
      // the rollback fails; errors are ignored and closed stays true.
      try
      {
        if (transaction != null)
          transaction.rollback();
      } finally
      {
        queueSender.close();
      }
      transaction = null;
      queueSender = null;
    } catch (Exception ignored){}
  }
}
