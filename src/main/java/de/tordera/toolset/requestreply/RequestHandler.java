package de.tordera.toolset.requestreply;

/**
 * Takes the requests to send, such as a connection's writer.
 */
public interface RequestHandler
{
  /**
   * Called by RequestRegistry.request for every request, whether or not it requires a reply.
   */
  public void performRequest(Request request);
}
