package com.cyvalio.swiftlet.queue;

/**
 * Thrown to a waiting receiver or transaction when its queue handler is closed.
 */
public class QueueHandlerClosedException extends QueueException
{
  /**
   * A subclass, so code that catches QueueException also catches a closed handler.
   */
  public QueueHandlerClosedException(String message)
  {
    super(message);
  }
}
