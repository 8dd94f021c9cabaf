/*
 * Defines what NavigatorFrame needs from each tree entry: labels, tooltip, icon, children, popup
 * menu commands, and links to its parent and Swing tree node.
 */
package de.tordera.toolset.multiframe;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public interface NavigatorNode {
  public void setTreeNode(DefaultMutableTreeNode node);
  public void setParent(NavigatorNode parent);
  public NavigatorNode getParent();
  
  public String getLabel();
  public String getToolTipText();
  public ImageIcon getIcon();
  public int getChildCount();
  public NavigatorNode[] getChildren(); 

  /**
   * NavigatorFrame shows no popup for null; an entry equal to "separator" becomes a divider.
   */
  public String[] getMenuCommands();
  public String getMenuLabel(String actionCommand);
  public boolean isMenuEnabled(String actionCommand);
  public void executeMenuCommand(String actionCommand);
  
  public void close();
}
