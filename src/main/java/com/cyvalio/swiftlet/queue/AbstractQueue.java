package com.cyvalio.swiftlet.queue;

import java.util.List;

import javax.jms.Message;

/**
 * A queue of messages. Messages are locked for the pull transaction that gets them, under an
 * index that the message carries as JMS_CYVALIO_ASID until the transaction removes (commit,
 * acknowledge) or unlocks (rollback) it.
 */
public abstract class AbstractQueue
{
  String queueName = null;

  public String getQueueName()
  {
    return queueName;
  }

  /**
   * QueueManager calls this right after the factory creates the queue and before startQueue.
   */
  public void setQueueName(String queueName)
  {
    this.queueName = queueName;
  }

  /**
   * Loads the stored messages and starts the cleanup of expired ones.
   */
  public abstract void startQueue()
    throws QueueException;

  /**
   * Stops the queue; waiting processors and transactions get a QueueHandlerClosedException.
   */
  public abstract void stopQueue();

  /**
   * Removes all messages, stored ones included.
   */
  public abstract void deleteContent()
    throws QueueException;

  public abstract long getNumberQueueMessages();

  public abstract void putMessages(List messages)
    throws QueueException;

  /**
   * @return the next message the selector chooses, locked for the owner; null if none comes within
   * the timeout (0: don't wait, negative: wait without end)
   */
  public abstract Message getMessage(Object owner, Selector selector, long timeout)
    throws QueueException;

  public abstract void registerMessageProcessor(Object owner, MessageProcessor processor)
    throws QueueException;

  /**
   * Cancels the processors of the owner with a QueueHandlerClosedException.
   */
  public abstract void removeMessageProcessors(Object owner);

  /**
   * Removes the owner's locked message of that index, or all of them for a null index.
   */
  public abstract void removeMessages(Object owner, String msgIndex)
    throws QueueException;

  /**
   * Gives the owner's locked messages back to the queue.
   */
  public abstract void unlockMessages(Object owner, boolean markRedelivered);

  public abstract void cleanUp();
}
