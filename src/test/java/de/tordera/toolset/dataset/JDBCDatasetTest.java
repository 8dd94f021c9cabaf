/*
 * Tests the JDBC dataset layer, which is configured by "datasetinfo." property keys. It covers
 * plain datasets with a virtual row and SQL built from the properties, a static set joining two
 * datasets, a dynamic set that pages through a synchronizer, reference columns, and the reload
 * registry. load installs the properties into the DatasetFactory singleton, and fill makes a new
 * H2 in-memory database the registry's shared connection. setUp does both before each test, with a
 * unique database name from System.nanoTime. The table model test reuses both static helpers.
 */
package de.tordera.toolset.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tordera.toolset.dataset.jdbc.JDBCDataset;
import de.tordera.toolset.dataset.jdbc.JDBCDatasetInfo;
import de.tordera.toolset.jdbc.JDBCConnectionRegistry;
import de.tordera.toolset.prop.StructuredProperties;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class JDBCDatasetTest {

  /**
   * emp has a virtual row "(all)" on top. bydept takes the parameter dept. both is a static set of
   * bydept followed by emp. pages is a dynamic set over page, with PageSync in both directions.
   * page selects ids above from and up to to + 2. Each teams row fills its peers column from
   * peers.
   */
  static final String PROPS =
      "datasetinfo.emp.select.column.names=id,name,dept\n"
    + "datasetinfo.emp.select.table.emp=\n"
    + "datasetinfo.emp.select.order.names=id\n"
    + "datasetinfo.emp.select.key.id=\n"
    + "datasetinfo.emp.insert.table=emp\n"
    + "datasetinfo.emp.insert.column.names=id,name,dept\n"
    + "datasetinfo.emp.update.column.name.table=emp\n"
    + "datasetinfo.emp.update.column.name.key.id=\n"
    + "datasetinfo.emp.delete.table=emp\n"
    + "datasetinfo.emp.delete.key.id=\n"
    + "datasetinfo.emp.virtualrow.all.position=top\n"
    + "datasetinfo.emp.virtualrow.all.column.name=(all)\n"
    + "datasetinfo.bydept.select.column.names=id,name\n"
    + "datasetinfo.bydept.select.table.emp=\n"
    + "datasetinfo.bydept.select.where=dept = ?\n"
    + "datasetinfo.bydept.select.param.dept=\n"
    + "datasetinfo.bydept.select.order.names=id\n"
    + "datasetinfo.both.type=static\n"
    + "datasetinfo.both.select.column.names=id,name\n"
    + "datasetinfo.both.datasetinfo.names=bydept,emp\n"
    + "datasetinfo.pages.type=dynamic\n"
    + "datasetinfo.pages.select.column.names=id,name\n"
    + "datasetinfo.pages.datasetinfo=page\n"
    + "datasetinfo.pages.syncclass.upward=" + PageSync.class.getName() + "\n"
    + "datasetinfo.pages.syncclass.downward=" + PageSync.class.getName() + "\n"
    + "datasetinfo.page.select.column.names=id,name\n"
    + "datasetinfo.page.select.table.emp=\n"
    + "datasetinfo.page.select.where=id > ? AND id <= ? + 2\n"
    + "datasetinfo.page.select.param.names=from,to\n"
    + "datasetinfo.page.select.order.names=id\n"
    + "datasetinfo.teams.select.column.names=id,dept,peers\n"
    + "datasetinfo.teams.select.table.teams=\n"
    + "datasetinfo.teams.select.order.names=id\n"
    + "datasetinfo.peers.select.column.names=name\n"
    + "datasetinfo.peers.select.table.emp=\n"
    + "datasetinfo.peers.select.where=dept = ?\n"
    + "datasetinfo.peers.select.param.dept=\n"
    + "datasetinfo.peers.select.order.names=id\n";

  Connection con;

  public static StructuredProperties load(String text) throws Exception {
    Properties p = new Properties();
    p.load(new StringReader(text));
    StructuredProperties prop = new StructuredProperties(p);
    DatasetFactory.Singleton().setStructuredProperties(prop);
    return prop;
  }

  /** Fills a new in-memory database with four employees and makes it the shared connection. */
  public static Connection fill(String name) throws Exception {
    Connection con = DriverManager.getConnection("jdbc:h2:mem:" + name);
    Statement st = con.createStatement();
    st.execute("CREATE TABLE emp (id INT PRIMARY KEY, name VARCHAR(20), dept VARCHAR(10))");
    st.execute("INSERT INTO emp VALUES (1,'Ann','A'),(2,'Bob','B'),(3,'Cid','A'),(4,'Dan','B')");
    st.close();
    JDBCConnectionRegistry.Singleton().setConnection(con);
    return con;
  }

  @Before
  public void setUp() throws Exception {
    load(PROPS);
    con = fill("dataset" + System.nanoTime());
  }

  /**
   * Joins the name column of every dataset row, virtual rows included, with single spaces.
   */
  static String names(Dataset ds) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < ds.getNumberDatasetRows(); i++)
      sb.append(ds.getDatasetRow(i).getDatasetRowColumn("name").getValue()).append(' ');
    return sb.toString().trim();
  }

  /**
   * Reads the table directly, so the test can check what was actually written.
   */
  String dbNames() throws Exception {
    ResultSet rs = con.createStatement().executeQuery("SELECT name FROM emp ORDER BY id");
    StringBuilder sb = new StringBuilder();
    while (rs.next()) sb.append(rs.getString(1)).append(' ');
    return sb.toString().trim();
  }

  @Test
  public void selectInsertUpdateDeleteFromProperties() throws Exception {
    JDBCDataset ds = (JDBCDataset) DatasetFactory.Singleton().createDataset("emp", new Hashtable());
    // The virtual row sits at index 0, so the database rows start at index 1.
    ds.loadDataset();
    // the virtual row stands on top
    assertEquals("(all) Ann Bob Cid Dan", names(ds));

    DatasetRow row = ds.createRow();
    row.getDatasetRowColumn("id").setValue(5);
    row.getDatasetRowColumn("name").setValue("Eve");
    row.getDatasetRowColumn("dept").setValue("C");
    // addRow inserts into the table, and the dataset grows to six rows: five employees plus
    // "(all)".
    ds.addRow(row);
    assertEquals("Ann Bob Cid Dan Eve", dbNames());
    assertEquals(6, ds.getNumberDatasetRows());

    // Index 2 is Bob, because index 0 is the virtual row.
    DatasetRow bob = ds.getDatasetRow(2);
    bob.getDatasetRowColumn("name").setValue("Bert");
    bob.getDatasetRowColumn("name").setDirty(true);
    ds.updateRow(2);
    assertEquals("Ann Bert Cid Dan Eve", dbNames());

    // Index 3 is Cid: 0 "(all)", 1 Ann, 2 Bert, 3 Cid.
    ds.deleteRow(3);
    assertEquals("Ann Bert Dan Eve", dbNames());
    assertEquals("(all) Ann Bert Dan Eve", names(ds));
    ds.close();
  }

  @Test
  public void rowIndexesCountTheVirtualRows() {
    JDBCDataset ds = (JDBCDataset) DatasetFactory.Singleton().createDataset("emp", new Hashtable());
    ds.loadDataset();
    // Both lookups count the virtual row, so Cid is at 3; the probe row has only a name column and
    // matches on it.
    DatasetRow cid = ds.getDatasetRow(3);
    assertEquals(3, ds.getDatasetRowIndex(cid));
    DatasetRow probe = DatasetFactory.Singleton().createRow(new String[] {"name"});
    probe.getDatasetRowColumn("name").setValue("Cid");
    assertEquals(3, ds.findDatasetRowIndex(probe));
    ds.close();
  }

  @Test
  public void sqlIsBuiltFromTheProperties() {
    JDBCDatasetInfo info = new JDBCDatasetInfo();
    info.init("emp");
    assertEquals("SELECT id,name,dept FROM emp ORDER BY id", info.getSelectDatasetStatement());
    // The key condition ends with a trailing space, and so does the WHERE clause in the update and
    // delete statements.
    assertEquals("SELECT id,name,dept FROM emp WHERE id = ? ", info.getSelectRowStatement());
    assertEquals("INSERT INTO emp (id,name,dept) VALUES (?,?,?)", info.getInsertStatement());
    assertEquals("UPDATE emp SET name = ? WHERE id = ? ", info.getUpdateStatement("name"));
    assertEquals("DELETE FROM emp WHERE id = ? ", info.getDeleteStatement());
    info = new JDBCDatasetInfo();
    info.init("bydept");
    // The extension is joined to the configured where clause with AND, ahead of ORDER BY.
    info.setWhereExtension("name LIKE 'A%'");
    assertEquals("SELECT id,name FROM emp WHERE dept = ? AND name LIKE 'A%' ORDER BY id",
                 info.getSelectDatasetStatement());
  }

  @Test
  public void staticSetJoinsItsDatasetsAndParametersBind() {
    Hashtable params = new Hashtable();
    params.put("dept", "A");
    Dataset set = DatasetFactory.Singleton().createDataset("both", params);
    assertTrue(set instanceof DatasetSet);
    set.loadDataset();
    // dept "A" binds to bydept, which gives Ann Cid; emp follows with its own "(all)" row and its
    // four employees.
    assertEquals("Ann Cid (all) Ann Bob Cid Dan", names(set));
    // Set index 4 is Bob: Ann 0, Cid 1, "(all)" 2, Ann 3, Bob 4.
    DatasetRow bob = set.getDatasetRow(4);
    assertEquals("Bob", bob.getDatasetRowColumn("name").getValue());
    assertEquals(4, set.getDatasetRowIndex(bob));
    set.close();
  }

  /** Builds the page of two rows that follows the given one. */
  public static class PageSync implements DatasetSynchronizer {
    /**
     * Passes the last row's id as both from and to, so the page query "id > last AND id <= last +
     * 2" returns the next two rows; for example, last id 2 gives ids 3 and 4.
     */
    public AbstractDataset synchronizeDataset(AbstractDataset ds, String name) {
      Object last = ds.getDatasetRow(ds.getNumberDatasetRows() - 1).getDatasetRowColumn("id").getValue();
      Hashtable p = new Hashtable();
      p.put("from", last);
      p.put("to", last);
      return (AbstractDataset) DatasetFactory.Singleton().createDataset(name, p);
    }
  }

  @Test
  public void dynamicSetLoadsTheNextPageThroughItsSynchronizer() throws Exception {
    Hashtable params = new Hashtable();
    // from = to = 0 selects ids 1 and 2, which are Ann and Bob.
    params.put("from", Integer.valueOf(0));
    params.put("to", Integer.valueOf(0));
    DynamicDatasetSet set = (DynamicDatasetSet) DatasetFactory.Singleton().createDataset("pages", params);
    final boolean[] noMoreData = new boolean[1];
    set.addDatasetListener(new de.tordera.toolset.dataset.event.DatasetListener() {
      public void performDatasetAction(de.tordera.toolset.dataset.event.DatasetEvent e) {
        if (e.getType() == de.tordera.toolset.dataset.event.DatasetEvent.DATASET_DYNAMIC_NO_DATA) noMoreData[0] = true;
      }
    });
    set.loadDataset();
    assertEquals("Ann Bob", names(set));
    set.loadNextDataset(false);
    assertEquals("Ann Bob Cid Dan", names(set));
    // The last id is now 4, so the next page is empty. The rows stay unchanged and the listener
    // sees DATASET_DYNAMIC_NO_DATA.
    set.loadNextDataset(false);
    assertEquals("Ann Bob Cid Dan", names(set));
    assertTrue(noMoreData[0]);

    // a synchronizer that fails in the background doesn't stop the loads that follow
    final int[] syncs = new int[1];
    // Built from the same infos as set, with a synchronizer that counts its calls and always
    // throws.
    DynamicDatasetSet failing = new DynamicDatasetSet(set.getDatasetInfo(), set.dynamicDatasetInfo, params, null,
        new DatasetSynchronizer() {
          public AbstractDataset synchronizeDataset(AbstractDataset ds, String name) {
            syncs[0]++;
            throw new IllegalStateException("no next page");
          }
        });
    failing.loadDataset();
    failing.setDynamic(true);
    // Polls every 100 ms, at most 50 times, and stops once two syncs have happened. A count of
    // exactly 2 shows that another sync ran after the first one threw.
    for (int i = 0; i < 50 && syncs[0] < 2; i++) {
      failing.getDatasetRow(1);
      Thread.sleep(100);
    }
    assertEquals(2, syncs[0]);
    set.close();
  }

  @Test
  public void referencedDatasetsTakeTheValuesOfTheirOwnRow() throws Exception {
    con.createStatement().execute("CREATE TABLE teams (id INT, dept VARCHAR(10), peers VARCHAR(20))");
    // The peers column holds "ref$peers"; the test expects it to be filled from the peers dataset,
    // with dept taken from the same row.
    con.createStatement().execute("INSERT INTO teams VALUES (1, 'A', 'ref$peers'), (2, NULL, 'ref$peers')");
    Dataset ds = DatasetFactory.Singleton().createDataset("teams", new Hashtable());
    ds.loadDataset();
    // Department A gives the names of its employees joined by ", ".
    assertEquals("Ann, Cid", ds.getDatasetRow(0).getDatasetRowColumn("peers").getValue());
    // no department, no peers: not those of the row before
    assertEquals("", ds.getDatasetRow(1).getDatasetRowColumn("peers").getValue());
    ds.close();
  }

  @Test
  public void reloadRegistryReloadsDatasetsHoldingAValue() throws Exception {
    final int[] loads = new int[1];
    JDBCDataset ds = (JDBCDataset) DatasetFactory.Singleton().createDataset("emp", new Hashtable());
    ds.loadDataset();
    ds.addDatasetListener(new de.tordera.toolset.dataset.event.DatasetListener() {
      public void performDatasetAction(de.tordera.toolset.dataset.event.DatasetEvent e) {
        if (e.getType() == de.tordera.toolset.dataset.event.DatasetEvent.DATASET_LOAD_END) loads[0]++;
      }
    });
    // Tied to the name column: "Nobody", which isn't in the dataset, causes no load, and "Bob",
    // which is, causes one. After the reloader is removed, the same change causes nothing.
    DatasetReloader reloader = new DatasetReloader("name", ds);
    DatasetReloadRegistry.getInstance().addDatasetReloader("name", reloader);
    DatasetReloadRegistry.getInstance().valueChanged("name", "Nobody");
    assertEquals(0, loads[0]);
    DatasetReloadRegistry.getInstance().valueChanged("name", "Bob");
    assertEquals(1, loads[0]);
    DatasetReloadRegistry.getInstance().removeDatasetReloader("name", reloader);
    DatasetReloadRegistry.getInstance().valueChanged("name", "Bob");
    assertEquals(1, loads[0]);
    // a reloader without a column reloads on every change
    reloader = new DatasetReloader(ds);
    DatasetReloadRegistry.getInstance().addDatasetReloader("name", reloader);
    DatasetReloadRegistry.getInstance().valueChanged("name", "Nobody");
    DatasetReloadRegistry.getInstance().removeDatasetReloader("name", reloader);
    // The reloader without a column reloaded once for "Nobody", which brings the total to 2.
    assertEquals(2, loads[0]);
    ds.close();
  }
}
