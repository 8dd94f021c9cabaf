/*
 * Shows a navigator tree whose folders are filled from JDBC datasets and kept in step with the
 * shared connection registry. The constructor registers the frame as a connection listener, and
 * dispose removes it again. A connect event builds the tree from the root navigator node, and a
 * disconnect event empties it. createNodes walks navigator nodes recursively and loads each
 * JDBCNavigatorNodeFolder before asking for its children. reloadNode clears and rebuilds one
 * subtree, then tells the tree model.
 */
package de.tordera.toolset.multiframe.jdbc;

import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.jdbc.JDBCConnectionRegistry;
import de.tordera.toolset.jdbc.event.JDBCConnectionEvent;
import de.tordera.toolset.jdbc.event.JDBCConnectionListener;
import de.tordera.toolset.multiframe.NavigatorFrame;
import de.tordera.toolset.multiframe.NavigatorNode;
import de.tordera.toolset.multiframe.NodeFactory;
import de.tordera.toolset.prop.StructuredProperties;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * CAUTION: JDBC extension example. 
 *
 */
public class JDBCNavigatorFrame extends NavigatorFrame implements JDBCConnectionListener
{
  public JDBCNavigatorFrame(StructuredProperties prop, NodeFactory nodeFactory)
  {
    super(prop, nodeFactory);
    JDBCConnectionRegistry.Singleton().addJDBCConnectionListener(this);
  }

  public void dispose()
  {
    // the registry lets a disposed frame go
    JDBCConnectionRegistry.Singleton().removeJDBCConnectionListener(this);
    super.dispose();
  }

  protected void createNodes(DefaultMutableTreeNode treeNode, NavigatorNode navigatorNode)
  {
    DefaultMutableTreeNode childTreeNode;
    NavigatorNode[] navigatorNodes;

    try
    {
      // Nothing is built while disconnected; if the connection check itself throws, the exception
      // is swallowed and the tree is built anyway.
      if (!JDBCConnectionRegistry.Singleton().isConnected()) return;
    }
    catch (Exception e)
    {
    }

    navigatorNodes=navigatorNode.getChildren();
    if (navigatorNodes!=null)
      for (int i=0; i<navigatorNodes.length; i++)
      {
        childTreeNode=new DefaultMutableTreeNode(navigatorNodes[i]);
        // JDBC extension hook... for tree node!
        if (navigatorNodes[i] instanceof JDBCNavigatorNode)
        {
          ((JDBCNavigatorNode)navigatorNodes[i]).setTreeNode(treeNode);
        }
        else if (navigatorNodes[i] instanceof JDBCNavigatorNodeFolder)
        {
          ((JDBCNavigatorNodeFolder)navigatorNodes[i]).setTreeNode(childTreeNode);
          ((JDBCNavigatorNodeFolder)navigatorNodes[i]).load();
        }
        if (navigatorNodes[i].getChildCount()>0)
          createNodes(childTreeNode,navigatorNodes[i]);
        treeNode.add(childTreeNode);
      }
  }

  /**
   * This method finds the leaf node for the given row.
   *
   * @param treeNode DefaultMutableTreeNode
   * @param row      DatasetRow
   * @return DefaultMutableTreeNode
   */
  public DefaultMutableTreeNode findNode(DefaultMutableTreeNode treeNode, DatasetRow row)
  {
    DefaultMutableTreeNode result = null;
    NavigatorNode node;
    DefaultMutableTreeNode aChild;
    Enumeration enumeration = treeNode.children();
    while (enumeration.hasMoreElements())
    {
      aChild = (DefaultMutableTreeNode) enumeration.nextElement();
      node = (NavigatorNode) aChild.getUserObject();
      // Only direct children are searched, using the row-comparing equals overload; null comes
      // back when no leaf matches.
      if ( (node instanceof JDBCNavigatorNode) && ( ((JDBCNavigatorNode)node).equals(row)) )
      {
        result = aChild;
        break;
      }
    }
    return result;
  }

  public void reload()
  {
    reloadNode(getRootNode());
  }

  public void reloadNode(DefaultMutableTreeNode reloadNode)
  {
    // Children are cleared first because createNodes only appends, and the folder is reloaded so
    // the rebuilt subtree shows current rows.
    reloadNode.removeAllChildren();
    NavigatorNode navigatorNode = (NavigatorNode)reloadNode.getUserObject();
    if (navigatorNode instanceof JDBCNavigatorNodeFolder)
      ((JDBCNavigatorNodeFolder)navigatorNode).load();
    createNodes(reloadNode,navigatorNode);
    ((DefaultTreeModel) getTree().getModel()).nodeStructureChanged(reloadNode);
  }

  public void performJDBCConnectionAction(JDBCConnectionEvent event)
  {
    if (event.isConnected())
    {
      if (getRootNavigatorNode().getChildCount()>0)
        createNodes(getRootNode(),getRootNavigatorNode());
      ((DefaultTreeModel) getTree().getModel()).nodeStructureChanged(getRootNode());
    }
    else
    {
      // On disconnect every child of the root is dropped and the model is notified, so the view
      // empties.
      getRootNode().removeAllChildren();
      ((DefaultTreeModel) getTree().getModel()).nodeStructureChanged(getRootNode());
    }
  }

}
