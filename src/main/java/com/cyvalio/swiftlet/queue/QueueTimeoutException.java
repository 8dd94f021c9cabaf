package com.cyvalio.swiftlet.queue;

/**
 * Thrown when no message arrived within the timeout.
 */
public class QueueTimeoutException extends QueueException
{
  /**
   * QueuePullTransaction.getMessage throws this when a positive timeout runs out.
   */
  public QueueTimeoutException(String message)
  {
    super(message);
  }
}
