package de.tordera.toolset.requestreply;

/**
 * Thrown when the reply to a request does not come in time.
 */
public class TimeoutException extends Exception
{
  public TimeoutException(String message)
  {
    // RequestRegistry puts the request and the timeout in ms into the message.
    super(message);
  }
}
