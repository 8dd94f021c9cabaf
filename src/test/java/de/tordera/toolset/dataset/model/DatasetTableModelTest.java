/*
 * Tests the Swing models over datasets. The first is a combo box model whose list comes from a
 * dependent dataset with a parameter taken from the edited row. The second is a DatasetTableModel
 * shown in a DatasetViewPanel, which takes its column settings from "datasettablemodel." keys,
 * writes edits back to the database and filters rows through a column header. Components are built
 * and edits are made through SwingDriver.onEdt. Properties and a new in-memory database come from
 * JDBCDatasetTest.load and fill.
 */
package de.tordera.toolset.dataset.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.JDBCDatasetTest;
import de.tordera.toolset.dataset.panel.DatasetViewPanel;
import de.tordera.toolset.swing.SwingDriver;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class DatasetTableModelTest {

  /**
   * name is selected first, so it is column 0. Only name is editable and filterable, and id is
   * shown as an Integer.
   */
  static final String PROPS =
      "datasetinfo.staff.select.column.names=name,id,dept\n"
    + "datasetinfo.staff.select.table.emp=\n"
    + "datasetinfo.staff.select.order.names=id\n"
    + "datasetinfo.staff.update.column.name.table=emp\n"
    + "datasetinfo.staff.update.column.name.key.id=\n"
    + "datasettablemodel.staff.column.names=name,id,dept\n"
    + "datasettablemodel.staff.column.name.header=Name\n"
    + "datasettablemodel.staff.column.name.class=java.lang.String\n"
    + "datasettablemodel.staff.column.name.editable=true\n"
    + "datasettablemodel.staff.column.name.filter=true\n"
    + "datasettablemodel.staff.column.id.header=Id\n"
    + "datasettablemodel.staff.column.id.class=java.lang.Integer\n"
    // a column without a class is a String one
    + "datasettablemodel.staff.column.dept.header=Dept\n";

  /**
   * These are fields so that the Runnables that build the view can set them.
   */
  JTable table;
  DatasetTableModel model;

  @Test
  public void dependentComboListsShowTheLabelsOfTheEditedRow() throws Exception {
    JDBCDatasetTest.load(
        "datasetinfo.emp.select.column.names=id,name,dept\n"
      + "datasetinfo.emp.select.table.emp=\n"
      + "datasetinfo.emp.select.order.names=id\n"
      + "datasetinfo.colleagues.select.column.names=name,dept\n"
      + "datasetinfo.colleagues.select.table.emp=\n"
      + "datasetinfo.colleagues.select.where=dept = ?\n"
      + "datasetinfo.colleagues.select.param.dept=\n"
      + "datasetinfo.colleagues.select.order.names=id\n");
    JDBCDatasetTest.fill("combo" + System.nanoTime());
    AbstractDataset emp = (AbstractDataset) DatasetFactory.Singleton().createDataset("emp", new java.util.Hashtable());
    emp.loadDataset();
    // colleagues takes its dept parameter from the current emp row.
    DatasetComboBoxModel combo = new DatasetComboBoxModel(emp, "colleagues", "dept");
    // editing Bob's row: the list holds the colleagues of department B
    combo.setActRow(1);
    javax.swing.JList list = new javax.swing.JList(combo);
    DatasetComboBoxCellRenderer renderer = new DatasetComboBoxCellRenderer();
    // The renderer is expected to show "B" for the value "Dan", which is the dept of that
    // colleague row.
    renderer.getListCellRendererComponent(list, "Dan", 0, false, false);
    assertEquals("B", renderer.getText());
  }

  @Test
  public void tableShowsRowsEditsThemAndFiltersByHeader() throws Exception {
    JDBCDatasetTest.load(PROPS);
    Connection con = JDBCDatasetTest.fill("table" + System.nanoTime());
    // staff has no select parameters, and the test passes null for them.
    final AbstractDataset ds = (AbstractDataset) DatasetFactory.Singleton().createDataset("staff", null);
    ds.loadDataset();
    final JFrame frame = new JFrame("staff");
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        model = new DatasetTableModel("staff", ds);
        DatasetViewPanel panel = new DatasetViewPanel(model, false);
        table = panel.getTable();
        frame.getContentPane().add(panel);
        frame.setSize(400, 300);
        frame.setVisible(true);
      }
    });
    assertEquals(4, model.getRowCount());
    assertEquals("Name", model.getColumnName(0));
    // Column 0 is name, so row 1 shows Bob; only name is editable, so the id cell isn't.
    assertEquals("Bob", table.getValueAt(1, 0));
    assertTrue(model.isCellEditable(1, 0));
    assertFalse(model.isCellEditable(1, 1));
    // a row that came without a rebuild event gets its properties when asked
    java.util.Vector bottom = new java.util.Vector();
    bottom.add(ds.createRow());
    ((de.tordera.toolset.dataset.jdbc.JDBCDataset) ds).setVirtualRows(new java.util.Vector(), bottom);
    assertTrue(model.isCellEditable(4, 0));
    ((de.tordera.toolset.dataset.jdbc.JDBCDataset) ds).setVirtualRows(new java.util.Vector(), new java.util.Vector());
    // the integer column edits with the whole number field
    assertTrue(((javax.swing.DefaultCellEditor) table.getColumnModel().getColumn(1).getCellEditor())
               .getComponent() instanceof de.tordera.toolset.swing.field.WholeNumberField);

    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // The edit goes to the database through the name update keyed by id, which is then read
        // back for id 2.
        model.setValueAt("Bert", 1, 0);
      }
    });
    ResultSet rs = con.createStatement().executeQuery("SELECT name FROM emp WHERE id = 2");
    rs.next();
    assertEquals("Bert", rs.getString(1));
    // a value the database refuses doesn't stay in the table
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // 22 characters exceed the VARCHAR(20) name column, so the database refuses the update and
        // the model keeps "Bert".
        model.setValueAt("Bartholomew Maximilian", 1, 0);
      }
    });
    assertEquals("Bert", model.getValueAt(1, 0));

    // define the name filter through its dialog, then switch it on in the header
    final DatasetTableColumnFilter header =
        (DatasetTableColumnFilter) table.getColumnModel().getColumn(0).getHeaderValue();
    // The click is queued with invokeLater so that this thread doesn't wait on it and can find,
    // fill in and confirm the Filter dialog.
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        header.defButton.doClick();
      }
    });
    Window dialog = SwingDriver.window("Filter");
    SwingDriver.find(dialog, JTextField.class).setText("B%");
    SwingDriver.button(dialog, "Ok").doClick();
    // Only defining the filter leaves all four rows in place.
    assertEquals(4, model.getRowCount());

    SwingDriver.onEdt(new Runnable() {
      public void run() {
        JTableHeader th = table.getTableHeader();
        Rectangle r = th.getHeaderRect(0);
        // Adds the enable button's offset to column 0's header rectangle, so that the click lands
        // on that button.
        int x = r.x + header.enableButton.getX() + 2, y = header.enableButton.getY() + 2;
        th.dispatchEvent(new MouseEvent(th, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
      }
    });
    // Waits for the filter to apply; "B%" then matches only Bert, because Bob was renamed.
    Thread.sleep(400);
    assertEquals(1, model.getRowCount());
    assertEquals("Bert", model.getValueAt(0, 0));
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        frame.dispose();
      }
    });
  }
}
