package com.cyvalio.swiftlet.queue;

import javax.jms.Message;

/**
 * Waits on a pull transaction for one message: the queue calls processMessage once for a message
 * that the selector chooses, now or when one arrives, or processException with a
 * QueueTimeoutException after the timeout (when positive) or a QueueHandlerClosedException when
 * the receiver closes. It is a task that the processor may hand to a thread pool.
 */
public abstract class MessageProcessor implements Runnable
{
  Selector selector = null;
  long timeout = 0;

  public MessageProcessor()
  {
    // A null selector and a timeout of 0.
    this(null);
  }

  public MessageProcessor(Selector selector)
  {
    this(selector, 0);
  }

  public MessageProcessor(Selector selector, long timeout)
  {
    this.selector = selector;
    // Only a positive timeout leads to a QueueTimeoutException.
    this.timeout = timeout;
  }

  public Selector getSelector()
  {
    return selector;
  }

  public long getTimeout()
  {
    return timeout;
  }

  /**
   * An invalid processor is dropped instead of getting a message.
   */
  public abstract boolean isValid();

  public abstract void processMessage(String msgIndex, Message message);

  public abstract void processException(Exception exception);

  public abstract boolean isLongRunner();

  public abstract String getDispatchToken();

  public abstract String getDescription();

  public abstract void stop();
}
