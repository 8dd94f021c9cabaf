package com.cyvalio.swiftlet;

/**
 * Thrown when a swiftlet cannot start or stop.
 */
public class SwiftletException extends Exception
{
  /**
   * SwiftletManager puts this message into its startup-failure text.
   */
  public SwiftletException(String message)
  {
    super(message);
  }
}
