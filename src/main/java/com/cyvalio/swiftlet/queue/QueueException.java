package com.cyvalio.swiftlet.queue;

/**
 * Thrown when a queue operation fails.
 */
public class QueueException extends Exception
{
  /**
   * When starting the queues fails, this message becomes the text of a SwiftletException.
   */
  public QueueException(String message)
  {
    super(message);
  }
}
