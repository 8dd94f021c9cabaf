/*
 * Builds table and combo models over flat properties where a model name prefixes every key.
 * Columns carry a header, class and editable flag. Rows carry cell values, per-cell editable
 * overrides and a submodel key that names another prefix. The tests read and write through the
 * model, check that writes land in the same Properties object, and build a second model over it to
 * see that rows persist. Filtering, image-combo editors and first-value retention in
 * TransactedTableModel are checked separately.
 */
package de.tordera.toolset.swing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.tordera.toolset.prop.StructuredProperties;

import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

public class PropertyTableModelTest {

  /**
   * roles and levels give no column.names key, yet the tests still read cell 0,0 of both.
   */
  static StructuredProperties props() throws Exception {
    Properties p = new Properties();
    p.load(new StringReader(
        "users.sortcolumn=name\n"
      + "users.column.names=name,age,admin\n"
      + "users.column.name.header=Name\n"
      + "users.column.name.class=java.lang.String\n"
      + "users.column.name.editable=true\n"
      + "users.column.age.header=Age\n"
      + "users.column.age.class=java.lang.Integer\n"
      + "users.column.age.editable=false\n"
      + "users.column.admin.header=Admin\n"
      + "users.column.admin.class=java.lang.Boolean\n"
      + "users.column.admin.editable=false\n"
      + "users.row.u1.column.name.value=sue\n"
      + "users.row.u1.column.age.value=31\n"
      + "users.row.u1.column.admin.value=true\n"
      + "users.row.u1.column.age.editable=true\n"
      + "users.row.u2.column.name.value=ann\n"
      + "users.row.u2.column.age.value=x\n"
      + "users.row.u2.column.admin.value=false\n"
      + "users.row.u2.submodel=roles\n"
      + "roles.column.role.header=Role\n"
      + "roles.column.role.class=java.lang.String\n"
      + "roles.row.r1.column.role.value=editor\n"
      + "levels.row.a.column.level.value=low\n"
      + "levels.row.b.column.level.value=high\n"
      + "levels.row.b.submodel=roles\n"));
    // The base Properties stays reachable through getBaseProperties, which is where the tests
    // check writes.
    return new StructuredProperties(p);
  }

  @Test
  public void rowsAndColumnsComeFromPropertiesAndWritesGoBack() throws Exception {
    StructuredProperties prop = props();
    PropertyTableModel model = new PropertyTableModel(prop, "users");
    assertEquals(3, model.getColumnCount());
    assertEquals("Age", model.getColumnName(1));
    // sorted by name
    assertEquals(2, model.getRowCount());
    // Ordering by name puts ann, row u2, at view row 0 and sue, u1, at row 1, although u1 is
    // listed first.
    assertEquals("ann", model.getValueAt(0, 0));
    // Columns can be addressed by name. The stored text 31 comes back as an Integer because of the
    // column class.
    assertEquals(Integer.valueOf(31), model.getValueAt(1, "age"));
    assertEquals(Boolean.TRUE, model.getValueAt(1, 2));
    // a cell flag overrides its column's
    assertTrue(model.isCellEditable(1, 1));
    // Row 0 is u2, which has no override, so the age column's editable=false holds.
    assertFalse(model.isCellEditable(0, 1));
    // u2's submodel key makes a model over the roles prefix.
    assertEquals("editor", ((PropertyTableModel) model.getSubModel(0)).getValueAt(0, 0));

    model.setValueAt("42", 1, 1);
    // The write goes to u1's key, because view row 1 is u1.
    assertEquals("42", prop.getBaseProperties().getProperty("users.row.u1.column.age.value"));
    // a value of the wrong type keeps the old one
    model.setValueAt("old", 1, 1);
    // old does not parse as an Integer, so the stored 42 stays.
    assertEquals(Integer.valueOf(42), model.getValueAt(1, 1));
    // a cell without a stored value takes one
    prop.getBaseProperties().remove("users.row.u1.column.name.value");
    // After the key is removed, setValueAt writes it again.
    model.setValueAt("sue", 1, 0);
    assertEquals("sue", prop.getBaseProperties().getProperty("users.row.u1.column.name.value"));

    // Values are given as strings, even for the Integer and Boolean columns. Inserting also writes
    // a users.row.names key with the order shown below.
    model.insertRow(0, "u3", new Object[] {"tom", "7", "false"});
    assertEquals("u2,u3,u1", prop.getBaseProperties().getProperty("users.row.names"));
    // A second model over the same properties sees three rows, so the insert lives in the keys,
    // not only in the first model.
    PropertyTableModel other = new PropertyTableModel(prop, "users");
    assertEquals(3, other.getRowCount());
    model.removeRow(1);
    assertEquals(2, new PropertyTableModel(prop, "users").getRowCount());
  }

  @Test
  public void filtersMatchWithWildcardsAndStartFromAllRows() throws Exception {
    PropertyTableModel model = new PropertyTableModel(props(), "users");
    // The filter holds one pattern per column, and null leaves that column open. s* keeps only
    // sue.
    model.setFilter(new String[] {"s*", null, null});
    model.activateFilter(true);
    assertEquals(1, model.getRowCount());
    assertEquals("sue", model.getValueAt(0, 0));
    // a_n must find ann, which the sue-only result would not contain. Each activation therefore
    // filters all rows again.
    model.setFilter(new String[] {"a_n", null, null});
    model.activateFilter(true);
    assertEquals(1, model.getRowCount());
    assertEquals("ann", model.getValueAt(0, 0));
    // The pattern true is matched against the Boolean admin column.
    model.setFilter(new String[] {"*", null, "true"});
    model.activateFilter(true);
    assertEquals("sue", model.getValueAt(0, 0));
    model.activateFilter(false);
    assertEquals(2, model.getRowCount());

    // rows hidden by the filter stay when a row is inserted or removed under it
    model.setFilter(new String[] {"s*", null, null});
    model.activateFilter(true);
    // sam matches s*, so it is shown next to sue.
    model.insertRow(0, "u3", new Object[] {"sam", "7", "false"});
    assertEquals(2, model.getRowCount());
    model.removeRow(0);
    assertEquals("sue", model.getValueAt(0, 0));
    // ann was hidden the whole time but not lost.
    model.activateFilter(false);
    assertEquals(2, model.getRowCount());
  }

  @Test
  public void imageCombosKeepTheirItemsWhenTheColumnsAreSetAgain() throws Exception {
    StructuredProperties prop = props();
    // The class value is comboimage followed by two path and label pairs, giving two combo items.
    prop.getBaseProperties().setProperty("users.column.admin.class",
        "comboimage,/de/tordera/toolset/html/images/back.gif,Back,/de/tordera/toolset/html/images/home.gif,Home");
    PropertyTableModel model = new PropertyTableModel(prop, "users");
    javax.swing.JTable table = new javax.swing.JTable(model);
    model.modifyColumnModel(table.getColumnModel());
    // A second call must rebuild the editor rather than append, so the count below stays 2, not 4.
    model.modifyColumnModel(table.getColumnModel());
    javax.swing.JComboBox combo = (javax.swing.JComboBox)
        ((javax.swing.DefaultCellEditor) table.getColumnModel().getColumn(2).getCellEditor()).getComponent();
    assertEquals(2, combo.getItemCount());
  }

  @Test
  public void transactedModelsKeepTheFirstValueOfACellNullIncluded() {
    TransactedTableModel model = new TransactedTableModel() {
      public void commit() {}
      public void rollback() {}
      public int getRowCount() { return 1; }
      public int getColumnCount() { return 1; }
      public Object getValueAt(int row, int column) { return null; }
    };
    // Cells are keyed by a row,column string.
    model.storeValue("0,0", null);
    model.storeValue("0,0", "changed");
    // containsKey tells a stored null apart from no entry. The first value, null, survives the
    // later change.
    assertTrue(model.rollbackValues.containsKey("0,0"));
    assertNull(model.rollbackValues.get("0,0"));
  }

  @Test
  public void comboModelListsValuesWithTheirSubmodels() throws Exception {
    PropertyComboBoxModel combo = new PropertyComboBoxModel(props(), "levels", "level");
    assertEquals(2, combo.getSize());
    assertEquals("low", combo.getElementAt(0));
    // Row a has no submodel key, so null. Row b points at roles.
    assertNull(combo.getSubModel(0));
    assertEquals("editor", combo.getSubModel(1).getValueAt(0, 0));
  }
}
