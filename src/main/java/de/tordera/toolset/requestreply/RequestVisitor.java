package de.tordera.toolset.requestreply;

/**
 * Visits requests; protocols extend it with a method per request class.
 */
public interface RequestVisitor
{
  /**
   * Called by GenericRequest.accept.
   */
  public void visitGenericRequest(GenericRequest request);
}
