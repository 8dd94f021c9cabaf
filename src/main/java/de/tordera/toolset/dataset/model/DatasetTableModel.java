/*
 * Presents an AbstractDataset as a Swing table, with column ids, classes, headers, editability,
 * widths and icon factories read from structured properties under
 * "datasettablemodel.<prefix>.column". The constructor builds shared cell editors, then initModel
 * reads the column setup and registers a listener that turns dataset events into table events, and
 * createRowProps builds per-row color and editable state. modifyColumnModel is called with the
 * table's column model to install renderers, editors, widths and header filters. For JDBC
 * datasets, header filters live in a static map shared by every instance, and their conditions are
 * combined into a WHERE extension that reloads the dataset.
 */
package de.tordera.toolset.dataset.model;

import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.DatasetColumn;
import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.dataset.event.DatasetEvent;
import de.tordera.toolset.dataset.event.DatasetListener;
import de.tordera.toolset.dataset.jdbc.DatasetBooleanColumnFilter;
import de.tordera.toolset.dataset.jdbc.DatasetColumnFilter;
import de.tordera.toolset.dataset.jdbc.DatasetComboColumnFilter;
import de.tordera.toolset.dataset.jdbc.DatasetDateColumnFilter;
import de.tordera.toolset.dataset.jdbc.DatasetIntegerColumnFilter;
import de.tordera.toolset.dataset.jdbc.DatasetStringColumnFilter;
import de.tordera.toolset.dataset.jdbc.JDBCDataset;
import de.tordera.toolset.dataset.jdbc.JDBCDatasetInfo;
import de.tordera.toolset.dataset.jdbc.event.DatasetColumnFilterEvent;
import de.tordera.toolset.dataset.jdbc.event.DatasetColumnFilterListener;
import de.tordera.toolset.prop.StructuredProperties;
import de.tordera.toolset.swing.field.DateField;
import de.tordera.toolset.swing.field.WholeNumberField;
import de.tordera.toolset.swing.util.IconFactory;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class DatasetTableModel extends AbstractTableModel {

  /** The listener that initModel put on the dataset. */
  DatasetListener datasetListener = null;

  public static final String VTM_PREFIX = "datasettablemodel";
  //property names
  public static final String COLUMN = "column";
  public static final String HEADER = "header";
  public static final String CLASS = "class";
  public static final String EDITABLE = "editable";
  public static final String FILTER = "filter";
  public static final String WIDTH_PREF = "width.pref";
  public static final String WIDTH_MAX = "width.max";
  public static final String COMBO = "combo";
  public static final String DATE = "date";
  public static final String TIME = "time";
  public static final String DEPENDENDON = "dependendon";
  public static final String ICONFACTORY = "iconfactory";

  public static final String PARAM = "param";

  /**
   * Shared by every instance and keyed "datasetName#header", so two models on the same dataset
   * name reuse one filter per column header.
   */
  static Hashtable filterList = new Hashtable();
  AbstractDataset dataset = null;
  /**
   * One entry per dataset row, in the same order; rebuilt on DATASET_LOAD_END and shrunk on
   * ROW_DELETED.
   */
  Vector rowProps = null;
  StructuredProperties prop = null;
  String prefix = null;
  String pColumn = null;
  String[] columnNames = null;
  Class[] columnClasses = null;
  IconFactory[] iconFactories = null;
  /**
   * Keyed by column id, not by header text.
   */
  Hashtable cellValidators = new Hashtable();
  WholeNumberField integerField = null;
  DefaultCellEditor integerEditor = null;
  de.tordera.toolset.swing.field.DateField dateField = null;
  DefaultCellEditor dateEditor = null;
  de.tordera.toolset.swing.field.TimeField timeField = null;
  DefaultCellEditor timeEditor = null;
  /**
   * When false, setValueAt and the color setters change state without firing table events.
   */
  boolean isFireTableEvent = true;
  /**
   * -1 means no single-row restriction in isCellEditable.
   */
  int editableRow = -1;
  boolean neverEditable = false;

  public DatasetTableModel(String prefix, AbstractDataset dataset) {

    this.prefix = prefix;
    this.dataset = dataset;
    prop = DatasetFactory.Singleton().getStructuredProperties();

    //integer editor for all integer column
    integerField = new de.tordera.toolset.swing.field.WholeNumberField(0, 9);
    integerField.setHorizontalAlignment(SwingConstants.RIGHT);
    integerEditor = new DefaultCellEditor(integerField) {
      public Object getCellEditorValue() {
        int val = integerField.getValue();
        // A cell edited to 0 is stored as null, and the field is reset to 0 after each read so the
        // next edit starts from 0.
        Integer ival = (val == 0) ? null : new Integer(integerField.getValue());
        integerField.setValue(0);

        return ival;
      }
    };

    timeField = new de.tordera.toolset.swing.field.TimeField("");
    timeField.setHorizontalAlignment(SwingConstants.RIGHT);
    timeEditor = new DefaultCellEditor(timeField);

    //date editor for all date columns
    dateField = new DateField("");
    dateField.setHorizontalAlignment(SwingConstants.RIGHT);
    dateEditor = new DefaultCellEditor(dateField);

    // initModel must run first, because createRowProps reads pColumn and columnNames, which it
    // sets.
    initModel();
    createRowProps();
  }

  private void initModel() {

    // For prefix "orders" this gives "datasettablemodel.orders.column"; the section's elements are
    // the column ids.
    pColumn = VTM_PREFIX + "." + prefix + "." + COLUMN;
    columnNames = prop.getSectionElements(pColumn);
    columnClasses = new Class[columnNames.length];
    iconFactories = new IconFactory[columnNames.length];

    for (int x = 0; x < columnNames.length; x++) {
      try {
        // A missing or unloadable class name lands in the catch, so the column falls back to
        // String.
        columnClasses[x] = Class.forName(prop.getValue(pColumn, columnNames[x], CLASS));
      }
      catch (Exception e) {
        columnClasses[x] = String.class;
      }
      String iconClass = prop.getValue(pColumn, columnNames[x], ICONFACTORY + "." + CLASS);
      try {
        if (iconClass != null) {
          // The factory is created by reflection; on failure the trace is printed and the slot
          // stays null, so getIcon returns null for that column.
          iconFactories[x] = (IconFactory) Class.forName(iconClass).newInstance();
          iconFactories[x].setParamName(prop.getValue(pColumn, columnNames[x], ICONFACTORY + "." + PARAM));
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    // A new listener is added on every initModel call; setDataset takes the last one off the old
    // dataset first.
    dataset.addDatasetListener(datasetListener = new DatasetListener() {
      public void performDatasetAction(DatasetEvent e) {
        switch (e.getType()) {
          case DatasetEvent.DATASET_CHANGED:
            fireTableDataChanged();
            break;
          case DatasetEvent.ROW_CHANGED:
            fireTableRowsUpdated(e.getFromRow(), e.getFromRow());
            break;
          case DatasetEvent.ROWS_CHANGED:
            fireTableRowsUpdated(e.getFromRow(), e.getToRow());
            break;
          case DatasetEvent.DATASET_LOAD_END:
            // The row count may have changed, so the per-row state is rebuilt, which drops any
            // colors or editable flags set earlier.
            createRowProps();
            break;
          case DatasetEvent.DATASET_CLOSING:
            // On closing, the combo box model of each dataset column that has one is finalized;
            // the table itself is not notified here.
            Vector columns = dataset.getDatasetColumns();
            DatasetColumn col = null;
            DatasetComboBoxModel lastDatasetComboBoxModel = null;
            for (int x = 0; x < columns.size(); x++) {
              col = (DatasetColumn) columns.elementAt(x);
              lastDatasetComboBoxModel = col.getComboBoxModel();
              if (lastDatasetComboBoxModel != null) {
                lastDatasetComboBoxModel.finalize();
              }
            }

            break;
          case DatasetEvent.ROW_DELETED:
            // No break here: after removing the row's properties, control falls through to
            // DATASET_CLOSED so the table is refreshed.
            rowProps.removeElementAt(e.getFromRow());
          case DatasetEvent.DATASET_CLOSED:
            fireTableDataChanged();
            break;
        }
      }
    });
  }

  /**
   * The "editable" key is parsed with new Boolean(String), so only "true" in any case gives true;
   * without the key the flag stays null, which isCellEditable treats as not editable.
   */
  private void createRowProps() {

    if (rowProps != null) {
      rowProps.clear();
    }
    rowProps = new Vector();
    for (int x = 0; x < dataset.getNumberDatasetRows(); x++) {
      DatasetTableRowProperties rp = new DatasetTableRowProperties(columnNames.length);
      for (int y = 0; y < columnNames.length; y++) {
        String editable = prop.getValue(pColumn, columnNames[y], EDITABLE);

        if (editable != null) {
          rp.getCellProperties(y).setProperty(DatasetTableRowProperties.PROP_EDITABLE, new Boolean(editable));
        }
      }
      rowProps.addElement(rp);
    }
  }

  public String getPrefix() {
    return prefix;
  }

  public AbstractDataset getDataset() {
    return dataset;
  }

  public void setDataset(AbstractDataset dataset) {
    this.dataset.removeDatasetListener(datasetListener);
    this.dataset = dataset;
    initModel();
    createRowProps();
  }

  public de.tordera.toolset.prop.StructuredProperties getProperties() {
    return prop;
  }

  public void setCellValidator(String column, CellValidator validator) {
    if (validator != null) {
      this.cellValidators.put(column, validator);
    }
    else {
      this.cellValidators.remove(column);
    }
  }

  public int getColumnCount() {
    // Guards against calls made before initModel has set the column ids.
    return columnNames == null ? 0 : columnNames.length;
  }

  public int getRowCount() {
    return dataset.getNumberDatasetRows();
  }

  public String getColumnName(int column) {
    return prop.getValue(pColumn, columnNames[column], HEADER);
  }

  public String getColumnId(int column) {
    return columnNames[column];
  }

  /**
   * Converts only String to Boolean, e.g. "TRUE" gives true and "yes" gives false; other
   * mismatches are printed for Boolean or returned unchanged.
   */
  private Object convertObject(Object obj, Class convertTo) {
    Object result = obj;

    if (obj.getClass() != convertTo) {
      if (convertTo == Boolean.class) {
        if (obj.getClass() == String.class) {
          result = new Boolean((String) obj);
        }
        else {
          System.err.println("Can't convert '" + obj + "' to Boolean");
        }
      }
    }

    return result;
  }

  public Object getValueAt(int row, int column) {
    // The table column index is used directly as the dataset column index.
    Object value = dataset.getDatasetRow(row).getDatasetRowColumn(column).getValue();
    if (value != null) {
      value = convertObject(value, columnClasses[column]);
    }
    return value;
  }

  public int getLastRowIndex() {
    // Returns -1 when the dataset has no last row.
    return dataset.getLastDatasetRow() == null ? -1 : dataset.getDatasetRowIndex(dataset.getLastDatasetRow());
  }

  public String getToolTip(int row, int column) {
    String tip = null;

    Object value = getValueAt(row, column);

    // Boolean cells get no tooltip; combo columns show the model's display value for the stored
    // value, which must be a String.
    if (value != null) {
      if (value.getClass() != Boolean.class) {
        DatasetComboBoxModel model = dataset.getDatasetColumn(column).getComboBoxModel();
        if (model != null) {
          tip = model.getDisplayValue(row, (String) value);
        }
        else {
          tip = value.toString();
        }
      }
    }

    return tip;
  }

  public ImageIcon getIcon(int row, int column) {
    ImageIcon icon = null;

    if (iconFactories[column] != null) {
      String param = iconFactories[column].getParamName();
      // The icon comes from the value of the dataset column named by the factory's param, not from
      // this cell's value.
      Object value = dataset.getDatasetRow(row).getDatasetRowColumn(param).getValue();
      icon = iconFactories[column].getIcon((String) value);
    }

    return icon;
  }

  /**
   * Linear search over column ids that returns the first match, or -1 when the id is unknown.
   */
  private int getColumnIndex(String column) {
    int colIndex = -1;
    for (int x = 0; x < this.columnNames.length; x++) {
      if (columnNames[x].equals(column)) {
        colIndex = x;
        break;
      }
    }
    return colIndex;
  }

  public Object getValueAt(int row, String column) {
    int colIndex = getColumnIndex(column);

    // An unknown column id yields null instead of an exception.
    return colIndex == -1 ? null : getValueAt(row, colIndex);
  }

  public void setValueAt(Object obj, int row, int column) {
    DatasetRow dataRow = dataset.getDatasetRow(row);

    boolean valid = false;
    String colId = getColumnId(column);
    CellValidator validator = (CellValidator) cellValidators.get(colId);

    if (validator != null) {
      // The validator sees both the stored value and the proposed one; without a validator every
      // value is accepted.
      valid = validator.validate(this, row, colId, dataRow.getDatasetRowColumn(column).getValue(), obj);
    }
    else {
      valid = true;
    }

    if (valid) {
      Object oldValue = dataRow.getDatasetRowColumn(column).getValue();
      dataRow.getDatasetRowColumn(column).setValue(obj);
      // The column is marked dirty before updateRow, which writes the row through the dataset.
      dataRow.getDatasetRowColumn(column).setDirty(true);

      try {
        this.dataset.updateRow(row);
      }
      catch (Exception ex) {
        // A failed update is printed, and the row keeps the value that is stored.
        ex.printStackTrace();
        dataRow.getDatasetRowColumn(column).setValue(oldValue);
        dataRow.getDatasetRowColumn(column).setDirty(false);
      }

      // The event fires even after a failed update, so the view repaints with the restored value.
      if (isFireTableEvent) {
        fireTableChanged(new TableModelEvent(this, row, row, column));
      }
    }

  }

  public void setValueAt(Object obj, int row, String column) {
    int colIndex = getColumnIndex(column);
    // An unknown column id is ignored silently.
    if (colIndex != -1) {
      setValueAt(obj, row, colIndex);
    }
  }

  public void setTextColor(Color c, int row, int column) {
    if (row > getRowCount()) {
      // When row is past the dataset's row count, all row properties are rebuilt, and every color
      // and editable flag set earlier is lost.
      createRowProps();
    }
    DatasetTableRowProperties rp = (DatasetTableRowProperties) rowProps.elementAt(row);
    // This is the per-cell color; the row-wide overload stores a separate value, and neither
    // getter falls back to the other.
    rp.getCellProperties(column).setProperty(DatasetTableRowProperties.PROP_COLOR_TEXT, c);

    if (isFireTableEvent) {
      fireTableRowsUpdated(row, row);
    }
  }

  public void setTextColor(Color c, int row) {
    if (row > getRowCount()) {
      createRowProps();
    }
    DatasetTableRowProperties rp = (DatasetTableRowProperties) rowProps.elementAt(row);
    // This is the row-wide slot, distinct from any per-cell value for the same row.
    rp.setProperty(DatasetTableRowProperties.PROP_COLOR_TEXT, c);

    if (isFireTableEvent) {
      fireTableRowsUpdated(row, row);
    }
  }

  public Color getTextColor(int row, int column) {
    if (row > getRowCount()) {
      createRowProps();
    }
    DatasetTableRowProperties rp = (DatasetTableRowProperties) rowProps.elementAt(row);
    return (Color) rp.getCellProperties(column).getProperty(DatasetTableRowProperties.PROP_COLOR_TEXT);
  }

  public Color getTextColor(int row) {
    if (row > getRowCount()) {
      createRowProps();
    }
    DatasetTableRowProperties rp = (DatasetTableRowProperties) rowProps.elementAt(row);
    return (Color) rp.getProperty(DatasetTableRowProperties.PROP_COLOR_TEXT);
  }

  public void setBackgroundColor(Color c, int row, int column) {
    if (row > getRowCount()) {
      createRowProps();
    }
    DatasetTableRowProperties rp = (DatasetTableRowProperties) rowProps.elementAt(row);
    rp.getCellProperties(column).setProperty(DatasetTableRowProperties.PROP_COLOR_BACKGROUND, c);
    if (isFireTableEvent) {
      fireTableRowsUpdated(row, row);
    }
  }

  public void setBackgroundColor(Color c, int row) {
    if (row > getRowCount()) {
      createRowProps();
    }
    DatasetTableRowProperties rp = (DatasetTableRowProperties) rowProps.elementAt(row);
    rp.setProperty(DatasetTableRowProperties.PROP_COLOR_BACKGROUND, c);

    if (isFireTableEvent) {
      fireTableRowsUpdated(row, row);
    }
  }

  public Color getBackgroundColor(int row, int column) {
    if (row > getRowCount()) {
      createRowProps();
    }
    DatasetTableRowProperties rp = (DatasetTableRowProperties) rowProps.elementAt(row);
    return (Color) rp.getCellProperties(column).getProperty(DatasetTableRowProperties.PROP_COLOR_BACKGROUND);
  }

  public Color getBackgroundColor(int row) {
    if (row > getRowCount()) {
      createRowProps();
    }
    DatasetTableRowProperties rp = (DatasetTableRowProperties) rowProps.elementAt(row);
    return (Color) rp.getProperty(DatasetTableRowProperties.PROP_COLOR_BACKGROUND);
  }

  public void removeRow(int rowIndex) throws Exception {
    // Only the dataset is told; its ROW_DELETED event then removes the matching rowProps entry and
    // refreshes the table.
    this.dataset.deleteRow(rowIndex);
  }

  public void setRow(int row, Object values[]) {

    // values[x] goes to column x, and each value passes its own validation and updateRow call.
    for (int x = 0; x < values.length; x++) {
      setValueAt(values[x], row, x);
    }
  }

  public Class getColumnClass(int column) {
    return columnClasses[column];
  }


  public void setNeverEditable(boolean neverEditable) {
    this.neverEditable = neverEditable;
  }

  public boolean isNeverEditable() {
    return this.neverEditable;
  }

  public boolean isCellEditable(int row, int column) {
    // Checks run in order: neverEditable vetoes everything, then the editableRow restriction, then
    // the per-cell flag, where a missing flag means not editable.
    if (neverEditable) {
      return false;
    }
    if (editableRow != -1) {
      if (row != editableRow) {
        return false;
      }
    }

    // Rows appended after the last rebuild have no entry yet, so rowProps is rebuilt before it is
    // read.
    if (row >= rowProps.size()) {
      createRowProps();
    }

    Boolean editable = (Boolean) ((DatasetTableRowProperties) rowProps.elementAt(row)).getCellProperties(column).
        getProperty(DatasetTableRowProperties.PROP_EDITABLE);
    if (editable != null) {
      return editable.booleanValue();
    }
    return false;
  }

  public void setCellEditable(boolean editable, int row, String colId) {
    setCellEditable(editable, row, getColumnIndex(colId));
  }

  public void setCellEditable(boolean editable, int row, int column) {
    if (row > getRowCount()) {
      createRowProps();
    }

    if (neverEditable) {
      // The stored flag is forced false, so clearing neverEditable later does not bring back
      // earlier flags.
      editable = false;
    }

    ((DatasetTableRowProperties) rowProps.elementAt(row)).getCellProperties(column).setProperty(
        DatasetTableRowProperties.PROP_EDITABLE, new Boolean(editable));

  }

  public void setFireTableEvent(boolean isFireTableEvent) {
    this.isFireTableEvent = isFireTableEvent;
    if (this.isFireTableEvent) {
      // Turning events back on fires one full data change to show the updates made while they were
      // off.
      fireTableDataChanged();
    }
  }

  public void setEditableRow(int row) {
    editableRow = row;
  }

  /**
   * The caller passes the header text as columnName, so it becomes part of the key; once a filter
   * exists for a key, it is reused whatever class is passed later.
   */
  private DatasetColumnFilter getFilter(String columnName, int columnIndex, String columnClass, String comboHead) {

    //create filter id from datasetname#columnname
    String filterId = this.dataset.getDatasetInfo().getDatasetName() + "#" + columnName;
    DatasetColumnFilter filter = (DatasetColumnFilter) DatasetTableModel.filterList.get(filterId);
    if (filter == null) {
      // Combo and date are chosen from the raw class string; the others from the resolved column
      // class, with String as the default.
      if (columnClass.toLowerCase().startsWith(COMBO)) {
        filter = new DatasetComboColumnFilter(dataset.getDatasetColumn(columnIndex).getName(), comboHead, dataset.
                                              getDatasetProps());
      }
      else if (columnClass.toLowerCase().startsWith(DATE)) {
        // The date filter takes its date converter from the dataset info, which is cast to the
        // JDBC types.
        filter = new DatasetDateColumnFilter(dataset.getDatasetColumn(columnIndex).getName(), ( (JDBCDatasetInfo) (
            (JDBCDataset) dataset).getDatasetInfo()).getDateConverter());
      }
      else {
        Class currentClass = getColumnClass(columnIndex);

        if (currentClass == Boolean.class) {
          filter = new DatasetBooleanColumnFilter(dataset.getDatasetColumn(columnIndex).getName());
        }
        else if (currentClass == Integer.class) {
          filter = new DatasetIntegerColumnFilter(dataset.getDatasetColumn(columnIndex).getName());
        }
        else {
          filter = new DatasetStringColumnFilter(dataset.getDatasetColumn(columnIndex).getName());
        }
      }

      DatasetTableModel.filterList.put(filterId, filter);
    }
    return filter;
  }

  private void collectFilterAndReload(boolean forceReload) {
    //All filter from this dataset
    String datasetName = ((JDBCDataset) dataset).getDatasetInfo().getDatasetName() + "#";

    StringBuffer where = null;

    String key = null;
    DatasetColumnFilter filter = null;
    String condition = null;
    // Every key with this dataset's name prefix is visited in Hashtable order, and the enabled
    // non-null conditions are ANDed; e.g. "a=1" and "b=2" give "a=1 AND b=2".
    Enumeration en = filterList.keys();
    while (en.hasMoreElements()) {
      key = (String) en.nextElement();

      if (key.startsWith(datasetName)) {
        filter = (DatasetColumnFilter) filterList.get(key);
        if (filter.isFilterEnabled()) {
          condition = filter.getFilterSQLCondition();
          if (condition != null) {
            if (where == null) {
              where = new StringBuffer(condition);
            }
            else {
              where.append(" AND ").append(condition);
            }
          }
        }
      }
    } //end while

    // A forced reload with no active conditions sets the extension to null, which clears any
    // earlier filtering; unforced, the dataset is reloaded only when some condition exists.
    if (forceReload || where != null) {
      ( (JDBCDatasetInfo) ( (JDBCDataset) dataset).getDatasetInfo()).setWhereExtension(where != null ?
          where.toString() : null);

      ( (JDBCDataset) dataset).loadDatasetNewSQL();
    }

  }

  public TableColumnModel modifyColumnModel(final TableColumnModel colModel) {

    for (int x = 0; x < this.columnNames.length; x++) {

      String prefSize = prop.getValue(pColumn, this.columnNames[x], WIDTH_PREF);
      if (prefSize != null) {
        // Width values go through Integer.parseInt, so a non-numeric value throws out of this
        // method.
        colModel.getColumn(x).setPreferredWidth(Integer.parseInt(prefSize));
      }

      String maxSize = prop.getValue(pColumn, this.columnNames[x], WIDTH_MAX);
      if (maxSize != null) {
        colModel.getColumn(x).setMaxWidth(Integer.parseInt(maxSize));
      }

      // Without a "class" key the column is a String one, as in initModel.
      String columnClass = prop.getValue(pColumn, this.columnNames[x], CLASS);
      if (columnClass == null)
        columnClass = String.class.getName();
      String comboHead = null;
      // The class value has the form "combo,<head>": the second comma-separated token is the combo
      // head, so a value without a comma makes nextToken throw.
      if (columnClass.toLowerCase().startsWith(COMBO)) {
        StringTokenizer st = new StringTokenizer(columnClass, ",");

        st.nextToken(); //skip combo class
        comboHead = st.nextToken();

        String depColumns = prop.getValue(pColumn, this.columnNames[x], DEPENDENDON);

        DatasetComboBoxModel comboBoxModel = new DatasetComboBoxModel(dataset, comboHead, depColumns);
        // The combo model and box are stored on the dataset column, where getToolTip reads the
        // model and DATASET_CLOSING finalizes it.
        dataset.getDatasetColumn(this.columnNames[x]).setComboBoxModel(comboBoxModel);

        JComboBox combo = new JComboBox(comboBoxModel);
        dataset.getDatasetColumn(this.columnNames[x]).setComboBox(combo);
        combo.setRenderer(new DatasetComboBoxCellRenderer());
        colModel.getColumn(x).setCellEditor(new DatasetComboBoxCellEditor(combo));
        colModel.getColumn(x).setCellRenderer(new DatasetTableCellRenderer(comboBoxModel));
      }
      else {
        colModel.getColumn(x).setCellRenderer(new DatasetTableCellRenderer());
        // One time, date and integer editor is shared by all columns of its kind; columns matching
        // none keep the table's default editor.
        if (columnClass.toLowerCase().startsWith(TIME)) {
          colModel.getColumn(x).setCellEditor(timeEditor);
        }
        else if (columnClass.toLowerCase().startsWith(DATE)) {
          colModel.getColumn(x).setCellEditor(dateEditor);
        }
        else if (this.columnClasses[x] == Integer.class ||
                 this.columnClasses[x] == Long.class) {
          colModel.getColumn(x).setCellEditor(integerEditor);
        }
      }

      String headFilter = prop.getValue(pColumn, this.columnNames[x], FILTER);

      // A header filter is installed only when the "filter" key is "true" and the dataset is a
      // JDBCDataset.
      if (headFilter != null && Boolean.valueOf(headFilter).booleanValue() &&
          dataset instanceof JDBCDataset) {
        colModel.getColumn(x).setHeaderRenderer(new DatasetTableHeaderRenderer());
        DatasetTableColumnFilter tableFilter = new DatasetTableColumnFilter(this.getColumnName(x), x, this.
            getFilter(this.getColumnName(x), x, columnClass, comboHead));
        tableFilter.addDatasetColumnFilterListener(new DatasetColumnFilterListener() {
          public void performDatasetColumnFilterAction(DatasetColumnFilterEvent e) {
            // Any change to one header filter rebuilds the WHERE extension from all of this
            // dataset's filters and always reloads.
            collectFilterAndReload(true);
          }
        });
        colModel.getColumn(x).setHeaderValue(tableFilter);
      }

    }

    if (dataset instanceof JDBCDataset) {
      // Shared filters that are already enabled are applied at setup, without a reload when none
      // yields a condition.
      collectFilterAndReload(false);
    }

    return colModel;
  }
}
