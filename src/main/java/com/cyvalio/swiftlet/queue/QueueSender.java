package com.cyvalio.swiftlet.queue;

/**
 * Puts messages into a queue through push transactions.
 */
public class QueueSender
{
  AbstractQueue queue = null;
  String queueName = null;
  QueueManager queueManager = null;
  Object loginId = null;
  boolean closed = false;

  QueueSender(QueueManager queueManager, AbstractQueue queue, String queueName, Object loginId)
  {
    this.queueManager = queueManager;
    this.loginId = loginId;
    this.queue = queue;
    this.queueName = queueName;
  }

  public String getQueueName()
  {
    return queueName;
  }

  public QueuePushTransaction createTransaction()
    throws QueueException
  {
    if (closed)
      throw new QueueHandlerClosedException("sender is closed");
    // Each transaction gets the sender's login id and sets it on every message it puts.
    return new QueuePushTransaction(queue, loginId);
  }

  /**
   * Milliseconds a producer should wait before it sends again; no flow control yet.
   */
  public long getFlowControlDelay()
  {
    // This always returns 0, so callers never wait.
    return 0;
  }

  public void close()
  {
    // Every call tells the manager, including a repeated one.
    closed = true;
    queueManager.senderClosed(this);
  }
}
