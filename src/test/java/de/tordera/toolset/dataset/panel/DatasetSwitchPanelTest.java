/*
 * Tests that a switch panel moves rows between two dataset-backed tables and writes each move to
 * the database. An "all" dataset reads the emp table and a "team" dataset reads and writes a fresh
 * team table, and each feeds a "pick" table model. After every click on the Swing event thread,
 * the test checks the team table through plain SQL and the left model's rows. The assertions
 * expect emp to hold Ann, Bob, Cid and Dan in id order.
 */
package de.tordera.toolset.dataset.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.JDBCDatasetTest;
import de.tordera.toolset.dataset.model.DatasetTableModel;
import de.tordera.toolset.swing.SwingDriver;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class DatasetSwitchPanelTest {

  /**
   * The "all" and "team" datasets both select name and id ordered by id; only "team" has insert
   * columns (id,name) and a delete keyed on id, so only the right side writes to the database. The
   * "pick" model shows just the name column, headed Name.
   */
  static final String PROPS =
      "datasetinfo.all.select.column.names=name,id\n"
    + "datasetinfo.all.select.table.emp=\n"
    + "datasetinfo.all.select.order.names=id\n"
    + "datasetinfo.team.select.column.names=name,id\n"
    + "datasetinfo.team.select.table.team=\n"
    + "datasetinfo.team.select.order.names=id\n"
    + "datasetinfo.team.insert.table=team\n"
    + "datasetinfo.team.insert.column.names=id,name\n"
    + "datasetinfo.team.delete.table=team\n"
    + "datasetinfo.team.delete.key.id=\n"
    + "datasettablemodel.pick.column.names=name\n"
    + "datasettablemodel.pick.column.name.header=Name\n"
    + "datasettablemodel.pick.column.name.class=java.lang.String\n";

  DatasetSwitchPanel panel;

  /**
   * Returns the team names in id order joined by single spaces, with "" for an empty table, so
   * each assertion compares one string.
   */
  static String team(Connection con) throws Exception {
    ResultSet rs = con.createStatement().executeQuery("SELECT name FROM team ORDER BY id");
    StringBuilder sb = new StringBuilder();
    while (rs.next()) sb.append(rs.getString(1)).append(' ');
    return sb.toString().trim();
  }

  @Test
  public void rowsMoveBetweenTheTablesAndTheDatabase() throws Exception {
    JDBCDatasetTest.load(PROPS);
    // The nanoTime suffix gives each run its own database name, so rows left by an earlier run
    // cannot affect the counts.
    Connection con = JDBCDatasetTest.fill("switch" + System.nanoTime());
    // Bob (id 2) starts on the team, so the panel must leave him out of the left table.
    con.createStatement().execute("CREATE TABLE team (id INT, name VARCHAR(20))");
    con.createStatement().execute("INSERT INTO team VALUES (2, 'Bob')");
    final AbstractDataset all = (AbstractDataset) DatasetFactory.Singleton().createDataset("all", null);
    final AbstractDataset assigned = (AbstractDataset) DatasetFactory.Singleton().createDataset("team", null);
    // Both datasets are loaded before the panel is built, because the left side is filled by
    // leaving out the rows the right side already holds.
    all.loadDataset();
    assigned.loadDataset();
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // The panel and its tables are built on the event thread, and the assertions after the
        // block read the state it leaves.
        panel = new DatasetSwitchPanel(new DatasetTableModel("pick", all), new DatasetTableModel("pick", assigned),
                                       "Staff", "Team", true, null);
      }
    });
    // Bob is assigned, so the left side does not offer him
    assertEquals(3, panel.leftModel.getRowCount());
    // With nothing selected on the left, the button that moves rows right stays disabled.
    assertFalse(panel.rightButton.isEnabled());

    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // The left rows are Ann, Cid, Dan, so index 2 is Dan; moving him inserts his row into
        // team.
        panel.leftTable.setRowSelectionInterval(2, 2);
        panel.rightButton.doClick();
      }
    });
    // Ordered by id, Bob (2) comes before Dan, and the left side keeps Ann and Cid.
    assertEquals("Bob Dan", team(con));
    assertEquals("Ann Cid", "" + panel.leftModel.getValueAt(0, 0) + " " + panel.leftModel.getValueAt(1, 0));

    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // The right rows are Bob and Dan in id order, so index 0 is Bob; moving him left deletes
        // his team row by id.
        panel.rightTable.setRowSelectionInterval(0, 0);
        panel.leftButton.doClick();
      }
    });
    assertEquals("Dan", team(con));
    assertEquals(3, panel.leftModel.getRowCount());

    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // Moving all rows right inserts every left row (Ann, Bob, Cid), which fills team with all
        // four names and empties the left table.
        panel.allRightButton.doClick();
      }
    });
    assertEquals("Ann Bob Cid Dan", team(con));
    assertEquals(0, panel.leftModel.getRowCount());
  }
}
