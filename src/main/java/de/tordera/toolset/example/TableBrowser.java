/*
 * Starts a demo browser. It loads browser.properties into StructuredProperties and hands them to
 * DatasetFactory, then creates and fills an in-memory H2 table and registers the connection with
 * JDBCConnectionRegistry. Only after that does it build the Swing frames on the event thread.
 * MainFrame gets a TableFactory, which turns a resource name into a loaded dataset shown in a
 * table window, and a navigator whose root lists one folder per configured node.
 */
package de.tordera.toolset.example;

import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.model.DatasetTableModel;
import de.tordera.toolset.dataset.panel.DatasetViewPanel;
import de.tordera.toolset.jdbc.JDBCConnectionRegistry;
import de.tordera.toolset.multiframe.JFrameResourceProxy;
import de.tordera.toolset.multiframe.MainFrame;
import de.tordera.toolset.multiframe.NavigatorNode;
import de.tordera.toolset.multiframe.NodeFactory;
import de.tordera.toolset.multiframe.ResourceFactory;
import de.tordera.toolset.multiframe.ResourceProxy;
import de.tordera.toolset.multiframe.jdbc.JDBCNavigatorFrame;
import de.tordera.toolset.multiframe.jdbc.JDBCNavigatorNodeFolder;
import de.tordera.toolset.prop.StructuredProperties;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The toolkit's example: a JDBC table browser over an in-memory H2 database that it fills with a
 * few rows. Menus, navigator nodes, datasets and table columns come from browser.properties.
 */
public class TableBrowser {

  public static void main(String[] args) throws Exception {
    Properties p = new Properties();
    // getResourceAsStream resolves the name relative to this class's package, so the file must sit
    // beside the class; a missing file gives null, and load then throws.
    p.load(TableBrowser.class.getResourceAsStream("browser.properties"));
    final StructuredProperties prop = new StructuredProperties(p);
    // The factory gets the properties before any dataset is created, which happens later in
    // TableFactory.
    DatasetFactory.Singleton().setStructuredProperties(prop);

    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive until the JVM exits; without it, the
    // table and its rows would vanish once the last connection closed.
    Connection con = DriverManager.getConnection("jdbc:h2:mem:browser;DB_CLOSE_DELAY=-1");
    Statement st = con.createStatement();
    st.execute("CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(40), city VARCHAR(40))");
    // One multi-row insert adds the three sample customers with ids 1 to 3.
    st.execute("INSERT INTO customer VALUES (1, 'Miller', 'Hamburg'), (2, 'Jones', 'Bremen'),"
               + " (3, 'Schmidt', 'Kiel')");
    st.close();
    // This is registered before invokeLater, so the connection is in place before any Swing code
    // runs.
    JDBCConnectionRegistry.Singleton().setConnection(con);

    // The frames are built on the event dispatch thread, and main returns as soon as this is
    // scheduled.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JDBCNavigatorFrame navigator = new JDBCNavigatorFrame(prop, new NodeFactory() {
          public NavigatorNode createRootNode() {
            return new RootNode(prop);
          }
        });
        MainFrame mainFrame = new MainFrame(prop, new TableFactory(), navigator);
        mainFrame.setVisible(true);
        // Opens the resource named "customers" right after the window appears.
        mainFrame.addResource("customers");
      }
    });
  }

  /** Opens a table window per dataset named in the menus. */
  static class TableFactory extends ResourceFactory {
    /**
     * Each call builds a new dataset, model and window for the name and loads the data before
     * showing it.
     */
    protected ResourceProxy createResource(String name) {
      // The resource name doubles as the dataset name and the table model's name.
      AbstractDataset dataset = (AbstractDataset) DatasetFactory.Singleton().createDataset(name, null);
      dataset.loadDataset();
      JFrame frame = new JFrame(name);
      frame.getContentPane().add(new DatasetViewPanel(new DatasetTableModel(name, dataset), false));
      frame.setSize(new Dimension(400, 200));
      // Closing only hides the window, so the frame and its loaded data stay in memory.
      frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
      return new JFrameResourceProxy(name, frame);
    }
  }

  /** The navigator's root: a folder per element of the section "node". */
  public static class RootNode implements NavigatorNode {
    NavigatorNode[] children;

    public RootNode(StructuredProperties prop) {
      // At least one element under "node" is required, because getSectionElements returns null for
      // an empty section. The order comes from "node.names" when present, otherwise from the
      // sorted sub-key names.
      String[] names = prop.getSectionElements("node");
      children = new NavigatorNode[names.length];
      for (int i = 0; i < names.length; i++)
        children[i] = new JDBCNavigatorNodeFolder(prop, names[i]);
    }

    public void setTreeNode(DefaultMutableTreeNode node) {}
    public void setParent(NavigatorNode parent) {}
    /**
     * With no parent and no menu, this node always acts as the top of the tree.
     */
    public NavigatorNode getParent() { return null; }
    public String getLabel() { return "Database"; }
    public String getToolTipText() { return null; }
    public ImageIcon getIcon() { return null; }
    public int getChildCount() { return children.length; }
    public NavigatorNode[] getChildren() { return children; }
    public String[] getMenuCommands() { return null; }
    public String getMenuLabel(String command) { return null; }
    public boolean isMenuEnabled(String command) { return false; }
    public void executeMenuCommand(String command) {}
    public void close() {}
    /**
     * toString returns the label, so any display that falls back to toString shows "Database".
     */
    public String toString() { return getLabel(); }
  }
}
