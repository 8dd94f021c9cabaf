/*
 * Supplies the root NavigatorNode that NavigatorFrame expands into its tree.
 */
package de.tordera.toolset.multiframe;

public interface NodeFactory {
  public NavigatorNode createRootNode();
}
