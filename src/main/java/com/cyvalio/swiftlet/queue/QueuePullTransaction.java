package com.cyvalio.swiftlet.queue;

import javax.jms.Message;

/**
 * Messages got from a queue stay locked for the receiver of this transaction until commit or
 * acknowledge removes them, or rollback gives them back (marked redelivered when the transaction
 * was created so). The transaction stays usable after commit and rollback; it closes with its
 * receiver.
 */
public class QueuePullTransaction
{
  QueueReceiver receiver = null;
  AbstractQueue queue = null;
  boolean markRedelivered = false;

  /**
   * The queue is taken from the receiver once here and used for every call after.
   */
  QueuePullTransaction(QueueReceiver receiver, boolean markRedelivered)
  {
    this.receiver = receiver;
    this.queue = receiver.queue;
    this.markRedelivered = markRedelivered;
  }

  private void verify()
    throws QueueHandlerClosedException
  {
    // Closed state comes from the receiver, so closing the receiver ends every transaction made
    // from it.
    if (isClosed())
      throw new QueueHandlerClosedException("receiver is closed");
  }

  /**
   * @param timeout 0 returns null at once when no message is there; a positive timeout ends with a
   * QueueTimeoutException; a negative one waits without end
   */
  public Message getMessage(long timeout, Selector selector)
    throws QueueException
  {
    verify();
    Message m = queue.getMessage(receiver, selector, timeout);
    // Only a positive timeout turns a null into an exception; with a zero timeout the null goes
    // back to the caller.
    if (m == null && timeout > 0)
      throw new QueueTimeoutException("no message within " + timeout + " ms");
    return m;
  }

  public void registerMessageProcessor(MessageProcessor processor)
    throws QueueException
  {
    verify();
    queue.registerMessageProcessor(receiver, processor);
  }

  public void acknowledgeMessage(String msgIndex)
    throws QueueException
  {
    verify();
    // Removes only the message of this index; the receiver's other locked messages stay locked.
    queue.removeMessages(receiver, msgIndex);
  }

  public void commit()
    throws QueueException
  {
    verify();
    // A null index removes every message this receiver holds locked.
    queue.removeMessages(receiver, null);
  }

  public void rollback()
    throws QueueException
  {
    // There is no closed check here, so rollback still runs after the receiver has closed.
    queue.unlockMessages(receiver, markRedelivered);
  }

  public boolean isClosed()
  {
    return receiver.closed;
  }
}
