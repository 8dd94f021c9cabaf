/*
 * Describes one navigator folder from structured properties and fills it with the rows of a
 * dataset of the same name. The constructor reads the folder's menu section and its child.menu
 * section under node.<name>. It creates one CommandExecutor for each menu entry with a class key
 * and collects the entries that have a label key. load must run before getChildCount or
 * getChildren report anything. getChildren then wraps each row in a new JDBCNavigatorNode, which
 * takes its child menu tables and child icon from this folder.
 */
package de.tordera.toolset.multiframe.jdbc;

import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.multiframe.CommandExecutor;
import de.tordera.toolset.multiframe.NavigatorNode;
import de.tordera.toolset.prop.StructuredProperties;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Empty navigator node folder extension.<br>
 * <br>
 * 
 * CAUTION: JDBC extension example.
 *
 */
public class JDBCNavigatorNodeFolder implements NavigatorNode
{
  StructuredProperties prop=null;
  String nodeName=null;
  ImageIcon icon=null;
  ImageIcon childIcon=null;
  Hashtable commandExecutors=null;
  Hashtable menuLabels=null;
  Hashtable childCommandExecutors=null;
  Hashtable childMenuLabels=null;
  String[] childMenuCommands=null;
  Vector rows=null;

  DefaultMutableTreeNode treeNode=null;

  static final String PREFIX="node";
  static final String LABEL="label";
  static final String ICON="icon";
  static final String MENU="menu";
  static final String CHILD="child";
  static final String CLASS="class";

  public JDBCNavigatorNodeFolder(StructuredProperties _prop, String _nodeName)
  {
    prop=_prop;
    nodeName=_nodeName;
    // For nodeName tables, these sections are node.tables.menu for the folder itself and
    // node.tables.child.menu for its rows.
    commandExecutors=createCommandExecutors(PREFIX+"."+nodeName+"."+MENU);
    menuLabels=createMenuLabels(PREFIX+"."+nodeName+"."+MENU);
    childCommandExecutors=createCommandExecutors(PREFIX+"."+nodeName+"."+CHILD+"."+MENU);
    childMenuLabels=createMenuLabels(PREFIX+"."+nodeName+"."+CHILD+"."+MENU);
    childMenuCommands=prop.getSectionElements(PREFIX+"."+nodeName+"."+CHILD+"."+MENU);
    String iconFile=prop.getValue(PREFIX,nodeName,CHILD+'.'+ICON);
    if (iconFile!=null)
      try
      {
        // The icon path is resolved as a class-path resource; any failure leaves childIcon null,
        // so leaves get a null icon.
        childIcon=new ImageIcon(getClass().getResource(iconFile));
      }
      catch (Exception ex)
      {
      }
  }

  private Hashtable createCommandExecutors(String section)
  {
    Hashtable result = new Hashtable();
    String[] elems = prop.getSectionElements(section);
    CommandExecutor object;
    String value;

    if (elems!=null)
    {
      for (int i=0; i<elems.length; i++)
      {
        value = prop.getValue(section, elems[i], CLASS);
        if (value!=null)
          try
          {
            // Each class needs a public no-argument constructor. An entry that fails is logged and
            // left out, so isMenuEnabled reports false for it and executeMenuCommand ignores it.
            object=(CommandExecutor)Class.forName(value).newInstance();
            result.put(elems[i], object);
          }
          catch (Exception ex)
          {
            System.err.println("JDBCNavigatorNodeFolder, error during class load ("+section+"."+elems[i]+"."+CLASS+"): "+ex.getMessage());
          }
      }
    }
    return result;
  }

  private Hashtable createMenuLabels(String section)
  {
    Hashtable result = new Hashtable();
    String[] elems = prop.getSectionElements(section);
    String value;

    if (elems!=null)
    {
      for (int i=0; i<elems.length; i++)
      {
        value = prop.getValue(section, elems[i], LABEL);
        // Entries without a label key are skipped, so getMenuLabel returns null for them.
        if (value!=null)
          result.put(elems[i], value);
      }
    }
    return result;
  }

  public void load()
  {
    DatasetFactory factory = DatasetFactory.Singleton();
    AbstractDataset dataset = (AbstractDataset) factory.createDataset(nodeName,null);
    dataset.loadDataset();
    // The row Vector is cloned so the folder keeps its own list after the dataset is closed. An
    // empty dataset sets rows to null, which makes getChildCount 0.
    if (dataset.getNumberDatasetRows()>0) rows=(Vector)dataset.getDatasetRows().clone();
    else rows=null;
    dataset.close();
  }

  public void setParent(NavigatorNode _parent)
  {
  }

  public NavigatorNode getParent()
  {
    return null;
  }

  public String getLabel()
  {
    return prop.getValue(PREFIX,nodeName,LABEL);
  }

  public String getToolTipText()
  {
    return null;
  }

  public ImageIcon getIcon()
  {
    // The icon is loaded lazily and cached; after a failed load it stays null and is tried again
    // on the next call.
    if (icon==null)
      try
      {
        icon=new ImageIcon(getClass().getResource(prop.getValue(PREFIX,nodeName,ICON)));
      }
      catch (Exception ex)
      {
      }
    return icon;
  }

  public int getChildCount()
  {
    return (rows!=null?rows.size():0);
  }

  public NavigatorNode[] getChildren()
  {
    if (rows!=null && rows.size()>0)
    {
      NavigatorNode[] result=new NavigatorNode[rows.size()];
      DatasetRow row;
      for (int i=0; i<rows.size(); i++)
      {
        row=(DatasetRow)rows.elementAt(i);
        // The leaf label is the value of the row's first column, which must be a String.
        result[i] = new JDBCNavigatorNode(this, row, (String)row.getDatasetRowColumn(0).getValue(), childIcon);
      }
      return result;
    }
    else return null;
  }

  public String[] getChildMenuCommands()
  {
    return childMenuCommands;
  }

  public Hashtable getChildMenuLabels()
  {
    return childMenuLabels;
  }

  public Hashtable getChildCommandExecutors()
  {
    return childCommandExecutors;
  }

  public String[] getMenuCommands()
  {
    // The labels and executors are built once in the constructor, but the command list is read
    // from the properties on every call.
    return prop.getSectionElements(PREFIX+"."+nodeName+"."+MENU);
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
        commandExecutor.execute(treeNode);
  }

  // JDBC extension hook
  public void setTreeNode(DefaultMutableTreeNode _treeNode)
  {
    treeNode=_treeNode;
  }

  public void close()
  {
  }

  public String toString()
  {
    return getLabel();
  }
}
