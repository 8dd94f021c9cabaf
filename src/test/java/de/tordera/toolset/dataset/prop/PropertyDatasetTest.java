/*
 * Tests a dataset whose rows come from properties rather than a database, loaded through the
 * shared dataset factory after it is switched to the property info class. It checks the order a
 * select order key gives, then shows how subtractRows hides given rows and how null brings them
 * back, including rows added or deleted while a subtraction is in force.
 */
package de.tordera.toolset.dataset.prop;

import static org.junit.Assert.assertEquals;

import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.dataset.JDBCDatasetTest;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class PropertyDatasetTest {

  /**
   * The factory is a singleton, so the JDBC info class is put back after each test; otherwise
   * later tests would build property datasets.
   */
  @After
  public void tearDown() {
    DatasetFactory.Singleton().setInfoClassname("de.tordera.toolset.dataset.jdbc.JDBCDatasetInfo");
  }

  /**
   * Joins the city column of every row in the dataset's current order, separated by single spaces.
   */
  static String cities(PropertyDataset ds) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < ds.getNumberDatasetRows(); i++)
      sb.append(ds.getDatasetRow(i).getDatasetRowColumn("city").getValue()).append(' ');
    return sb.toString().trim();
  }

  @Test
  public void rowsComeFromPropertiesSortedWithDuplicatesKept() throws Exception {
    // Rows a, b and c are ordered by land: HB (Bremen) before SH, and both SH rows stay even
    // though their land is equal.
    JDBCDatasetTest.load(
        "datasetinfo.towns.select.column.names=city,land\n"
      + "datasetinfo.towns.select.order.land=\n"
      + "datasetinfo.towns.row.a.column.city=Kiel\n"
      + "datasetinfo.towns.row.a.column.land=SH\n"
      + "datasetinfo.towns.row.b.column.city=Bremen\n"
      + "datasetinfo.towns.row.b.column.land=HB\n"
      + "datasetinfo.towns.row.c.column.city=Luebeck\n"
      + "datasetinfo.towns.row.c.column.land=SH\n");
    DatasetFactory.Singleton().setInfoClassname(PropertyDatasetInfo.class.getName());
    PropertyDataset ds = (PropertyDataset) DatasetFactory.Singleton().createDataset("towns", null);
    ds.loadDataset();
    assertEquals("Bremen Kiel Luebeck", cities(ds));

    Vector drop = new Vector();
    // Row 1 in the sorted order is Kiel, the only row to hide.
    drop.add(ds.getDatasetRow(1));
    ds.subtractRows(drop);
    assertEquals("Bremen Luebeck", cities(ds));
    // Null ends the subtraction, and Kiel shows again in its sorted place.
    ds.subtractRows(null);
    assertEquals("Bremen Kiel Luebeck", cities(ds));

    // rows added and deleted while a subtraction is on stay so when it ends
    ds.subtractRows(drop);
    DatasetRow row = ds.createRow();
    row.getDatasetRowColumn("city").setValue("Hamburg");
    row.getDatasetRowColumn("land").setValue("HH");
    ds.addRow(row);
    // Row 0 of the visible rows is Bremen, and Hamburg (HH) sorts between HB and SH, leaving
    // Hamburg Luebeck.
    ds.deleteRow(0);
    assertEquals("Hamburg Luebeck", cities(ds));
    // Ending the subtraction brings back only Kiel: Bremen stays deleted and Hamburg stays added.
    ds.subtractRows(null);
    assertEquals("Hamburg Kiel Luebeck", cities(ds));
  }
}
