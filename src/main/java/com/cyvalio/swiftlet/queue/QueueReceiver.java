package com.cyvalio.swiftlet.queue;

/**
 * Gets messages from a queue through pull transactions. Closing it gives its locked messages back
 * and cancels its waiting processors.
 */
public class QueueReceiver
{
  AbstractQueue queue = null;
  String queueName = null;
  QueueManager queueManager = null;
  boolean markRedelivered = false;
  volatile boolean closed = false;

  QueueReceiver(QueueManager queueManager, AbstractQueue queue, String queueName)
  {
    this.queueManager = queueManager;
    this.queue = queue;
    this.queueName = queueName;
  }

  public String getQueueName()
  {
    return queueName;
  }

  public QueuePullTransaction createTransaction(boolean markRedelivered)
    throws QueueException
  {
    if (closed)
      throw new QueueHandlerClosedException("receiver is closed");
    // Close uses the flag of the last transaction created to give messages back.
    this.markRedelivered = markRedelivered;
    return new QueuePullTransaction(this, markRedelivered);
  }

  public void close()
  {
    // A repeated close returns at once, so messages are given back and the manager is told only
    // once.
    if (closed)
      return;
    // Closed is set first, so this receiver's transactions refuse new calls while it closes.
    closed = true;
    queue.removeMessageProcessors(this);
    queue.unlockMessages(this, markRedelivered);
    queueManager.receiverClosed(this);
  }
}
