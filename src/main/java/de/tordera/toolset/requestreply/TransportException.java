package de.tordera.toolset.requestreply;

/**
 * The transport of requests and replies has ended, e.g. its connection is closed.
 */
public class TransportException extends Exception
{
  public TransportException(String message)
  {
    // The message says why the transport ended.
    super(message);
  }
}
