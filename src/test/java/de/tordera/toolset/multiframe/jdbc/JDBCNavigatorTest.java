/*
 * Tests the JDBC navigator tree. A Staff folder lists one child per emp row, a row node runs a
 * command configured by class name, and a reload picks up new rows. A moved folder keeps its tree
 * node, and the tree empties when the shared connection closes.
 */
package de.tordera.toolset.multiframe.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.dataset.JDBCDatasetTest;
import de.tordera.toolset.example.TableBrowser;
import de.tordera.toolset.jdbc.JDBCConnectionRegistry;
import de.tordera.toolset.multiframe.CommandExecutor;
import de.tordera.toolset.multiframe.NavigatorNode;
import de.tordera.toolset.multiframe.NodeFactory;
import de.tordera.toolset.prop.StructuredProperties;
import de.tordera.toolset.swing.SwingDriver;

import java.sql.Connection;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class JDBCNavigatorTest {

  /** The command the row nodes' menu is configured with. */
  public static class Show implements CommandExecutor {
    /**
     * Static because the command is created from its class name in PROPS; it keeps the last
     * parameter array so the test can inspect it.
     */
    static Object[] last;
    public boolean isEnabled() { return true; }
    public void execute(Object param) { last = (Object[]) param; }
  }

  /**
   * The staff dataset lists emp ordered by id, and each row under the Staff folder gets a Show
   * menu entry.
   */
  static final String PROPS =
      "datasetinfo.staff.select.column.names=name,id\n"
    + "datasetinfo.staff.select.table.emp=\n"
    + "datasetinfo.staff.select.order.names=id\n"
    + "node.staff.label=Staff\n"
    + "node.staff.child.menu.show.label=Show\n"
    + "node.staff.child.menu.show.class=" + Show.class.getName() + "\n";

  JDBCNavigatorFrame navigator;

  @Test
  public void navigatorListsTheRowsOfItsFoldersAndRunsTheirCommands() throws Exception {
    final StructuredProperties prop = JDBCDatasetTest.load(PROPS);
    Connection con = JDBCDatasetTest.fill("navigator" + System.nanoTime());
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        navigator = new JDBCNavigatorFrame(prop, new NodeFactory() {
          public NavigatorNode createRootNode() {
            return new TableBrowser.RootNode(prop);
          }
        });
      }
    });
    DefaultMutableTreeNode staff = navigator.findNode("Staff");
    // Four children, one for each emp row the fill puts in.
    assertEquals(4, staff.getChildCount());
    DefaultMutableTreeNode bob = navigator.findNode("Bob");
    NavigatorNode node = (NavigatorNode) bob.getUserObject();
    assertEquals("Show", node.getMenuLabel(node.getMenuCommands()[0]));
    // The command gets an array of the folder's tree node followed by the row the node stands for.
    node.executeMenuCommand("show");
    assertSame(staff, Show.last[0]);
    assertEquals("Bob", ((DatasetRow) Show.last[1]).getDatasetRowColumn("name").getValue());

    // The new row is not seen until the folder is reloaded.
    con.createStatement().execute("INSERT INTO emp VALUES (5, 'Eve', 'C')");
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        navigator.reloadNode(navigator.findNode("Staff"));
      }
    });
    assertEquals(5, navigator.findNode("Staff").getChildCount());

    // a moved node keeps its own tree node
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        navigator.moveNode("Database", navigator.findNode("Staff"));
      }
    });
    staff = navigator.findNode("Staff");
    // The folder's own treeNode field points at the node found after the move.
    assertSame(staff, ((JDBCNavigatorNodeFolder) staff.getUserObject()).treeNode);

    JDBCConnectionRegistry.Singleton().closeConnection();
    // Closing the registry's connection removes every node under the root, since the navigator
    // listens to the registry.
    assertEquals(0, navigator.getModel().getChildCount(navigator.getModel().getRoot()));
    // The registry is a singleton, so the navigator stops listening before it is disposed.
    JDBCConnectionRegistry.Singleton().removeJDBCConnectionListener(navigator);
    navigator.dispose();
  }
}
