/*
 * Represents one dataset row as a leaf in the navigator tree, with no children of its own. Its
 * menu commands, labels and command executors are the parent folder's child tables, fetched in
 * setParent. Sibling leaves therefore share the same executor instances and differ only in the row
 * and tree node passed on execution.
 */
package de.tordera.toolset.multiframe.jdbc;

import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.multiframe.CommandExecutor;
import de.tordera.toolset.multiframe.NavigatorNode;

import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Empty navigator node extension.<br>
 * <br>
 * 
 * CAUTION: JDBC extension example.
 *
 */
public class JDBCNavigatorNode implements NavigatorNode
{
  JDBCNavigatorNodeFolder parent=null;
  DatasetRow row=null;
  String label=null;
  ImageIcon icon=null;
  String[] menuCommands=null;
  Hashtable menuLabels=null;
  /**
   * The table set here is replaced when the constructor calls setParent.
   */
  Hashtable commandExecutors=new Hashtable();

  DefaultMutableTreeNode folderNode=null;

  public JDBCNavigatorNode(JDBCNavigatorNodeFolder _parent, DatasetRow _row, String _label, ImageIcon _icon)
  {
    row=_row;
    label=_label;
    icon=_icon;
    setParent(_parent);
  }

  public void setParent(NavigatorNode _parent)
  {
    // The parent must be a JDBCNavigatorNodeFolder: any other NavigatorNode fails the cast, and
    // null fails on the next line.
    parent=(JDBCNavigatorNodeFolder)_parent;
    menuCommands=parent.getChildMenuCommands();
    menuLabels=parent.getChildMenuLabels();
    commandExecutors=parent.getChildCommandExecutors();
  }

  public NavigatorNode getParent()
  {
    return parent;
  }

  public String getLabel()
  {
    return label;
  }

  public String getToolTipText()
  {
    return null;
  }

  public ImageIcon getIcon()
  {
    return icon;
  }

  public int getChildCount()
  {
    return 0;
  }

  public NavigatorNode[] getChildren()
  {
    return null;
  }

  public String[] getMenuCommands()
  {
    return menuCommands;
  }

  public String getMenuLabel(String command)
  {
    return (String)menuLabels.get(command);
  }

  public boolean isMenuEnabled(String command)
  {
    boolean result=false;
    CommandExecutor commandExecutor = (CommandExecutor)commandExecutors.get(command);
    if (commandExecutor!=null)
    {
      result=commandExecutor.isEnabled();
    }
    return result;
  }

  public void executeMenuCommand(String command)
  {
    CommandExecutor commandExecutor = (CommandExecutor)commandExecutors.get(command);
    if (commandExecutor!=null)
      if (commandExecutor.isEnabled())
        commandExecutor.execute(new Object[]{folderNode,row});
  }

  // JDBC extension hook
  public void setTreeNode(DefaultMutableTreeNode _folderNode)
  {
    folderNode=_folderNode;
  }

  // JDBC extension hook
  public boolean equals(DatasetRow otherRow)
  {
    // This overloads rather than overrides Object.equals, so it is reached only through a call
    // typed with DatasetRow, such as the one in findNode; it delegates to the given row's equals.
    return otherRow.equals(row);
  }

  public void close()
  {
  }

  public String toString()
  {
    return getLabel();
  }
}
