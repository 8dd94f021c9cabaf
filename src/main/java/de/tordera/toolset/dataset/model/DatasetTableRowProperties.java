/*
 * Holds display state for one table row, with a row-wide background color, text color and editable
 * flag indexed by the PROP_ constants, plus optional per-cell properties.
 */
package de.tordera.toolset.dataset.model;

public class DatasetTableRowProperties {

  public static final int PROP_COLOR_BACKGROUND = 0;
  public static final int PROP_COLOR_TEXT = 1;
  public static final int PROP_EDITABLE = 2;

  Object[] prop = new Object[3];
  DatasetTableCellProperties[] cellProps = null;

  public DatasetTableRowProperties(int size) {
    cellProps = new DatasetTableCellProperties[size];
  }

  public void setProperty(int propId, Object value) {
    prop[propId] = value;
  }

  public Object getProperty(int propId) {
    return prop[propId];
  }

  public int getNumberCells() {
    return cellProps.length;
  }

  public DatasetTableCellProperties getCellProperties(int colIndex) {
    // Each cell's properties are created on first access, so a valid index never yields null.
    if (cellProps[colIndex] == null) {
      cellProps[colIndex] = new DatasetTableCellProperties();
    }
    return cellProps[colIndex];
  }

}
