package de.tordera.toolset.requestreply;

/**
 * Serves the requests dispatched to its dispatch id.
 */
public interface RequestService
{
  /**
   * Called by RequestServiceRegistry.dispatch for each request whose dispatch id maps to this
   * service.
   */
  public void serviceRequest(Request request);
}
