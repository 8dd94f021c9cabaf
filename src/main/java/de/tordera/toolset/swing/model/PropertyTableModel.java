/*
 * Presents a StructuredProperties store as a Swing table, with column ids, row ids, cell values,
 * colours, editability and nested row submodels all held as dotted keys, optionally under a
 * prefix. initModel reads the column and row sections, sorts rows when a sortcolumn key is set,
 * builds each row's submodel and keeps a full-row snapshot for filtering. Reads go through
 * getValue with a section, an element and a suffix, while writes set the matching full dotted key
 * on getBaseProperties() and then fire table events. Row insertion and removal rewrite the row
 * ".names" key and rerun initModel. modifyColumnModel applies widths, combo editors and the cell
 * renderer, and fills the image and tooltip caches that ImageIcon cells are resolved from.
 */
package de.tordera.toolset.swing.model;

import de.tordera.toolset.prop.StructuredProperties;
import de.tordera.toolset.sql.LikeComparator;

import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class PropertyTableModel
extends AbstractTableModel {
		/**
		 * Key segments joined with dots to build property keys; the trailing notes mark segments
		 * added after an element name.
		 */
		static final String COLUMN = "column";
	static final String HEADER = "header";			// suffix
	static final String CLASS = "class";			// suffix
	static final String EDITABLE = "editable";		// suffix
	static final String WIDTH = "width";			// suffix
	static final String SORTCOLUMN = "sortcolumn";	// suffix
		/**
		 * Second comma token of a sortcolumn value; sortByColumn compares it in lower case.
		 */
		static final String SORT_ASCENDING = "ascending";
		static final String SORT_DESCENDING = "descending";
	static final String ROW = "row";
	static final String VALUE = "value";			// suffix
	static final String ICON = "icon";				// suffix
	static final String SUBMODEL = "submodel";		// suffix
	/**
	 * COMBO and COMBOIMAGE are not key parts: they are matched in lower case against the start of
	 * a column's class value, and because COMBOIMAGE itself starts with COMBO, it must be tested
	 * first.
	 */
	static final String COMBO = "combo";			// prefix
	static final String COMBOIMAGE = "comboimage";	// extended prefix
	static final String BGCOLOR = "backgroundcolor";// extended suffix
	static final String TEXTCOLOR = "textcolor";	// extended suffix

	StructuredProperties prop = null;
	/**
	 * Keyed both by resource path and by the ImageIcon's toString(); only modifyColumnModel fills
	 * it, so ImageIcon cells read as null until that has run.
	 */
	Hashtable images = new Hashtable();
	/**
	 * Tooltip text keyed by ImageIcon.toString(), read by getToolTip for icon cells.
	 */
	Hashtable tooltips = new Hashtable();
	/**
	 * Icons loaded by getIcon, keyed by their resource name so each is loaded once.
	 */
	Hashtable icons = new Hashtable();

	/**
	 * Null means the column, row and sortcolumn keys sit at the top level of the store.
	 */
	String prefix = null;
	/**
	 * Full section names for rows and columns, set by initModel from the prefix.
	 */
	String pRow = null;
	String pColumn = null;
	String[] columnNames = null;
	/**
	 * Current view order (sorted, and narrowed while a filter is active); rowModels holds each
	 * row's submodel at the same index.
	 */
	String[] rowNames = null;
	Object[] rowModels = null;

	boolean isFiltered = false;
	/**
	 * Snapshot of all rows in sorted order, taken by initModel; each filter run starts from it.
	 */
	String[] unfilteredRowNames = null;
	Object[] unfilteredRowModels = null;
	/**
	 * One pattern per column index, where null means no constraint; activateFilter reads an entry
	 * for every column, so the array must be at least as long as the column count.
	 */
	String[] filterColumnValues;


	/**
	 * Builds a model over the top-level row and column sections.
	 */
	public PropertyTableModel (StructuredProperties properties) {
		this(properties, null);
	}


	/**
	 * initModel runs at once, so the store must already hold the column and row sections.
	 */
	public PropertyTableModel (StructuredProperties properties, String prefix) {
		prop = properties;
		this.prefix = prefix;
		initModel();
	}


	//-	sortByColumn
		private void sortByColumn(String sortcolumn) {
			// The value has the form "columnId[,ascending|descending]", for example
			// "name,descending"; with only the id, ascending is used, and any other direction word
			// leaves the order unchanged.
			StringTokenizer st = new StringTokenizer(sortcolumn, ",");
			String scol = st.nextToken();
			String ssort = SORT_ASCENDING;
			if (st.hasMoreTokens())
				ssort = st.nextToken();

			// Exchange sort over rowNames only: each later row is compared with position rn1 and
			// swapped when out of order, so after a pass rn1 holds the smallest (or largest)
			// value. Values compare as text, so "10" sorts before "9".
			for (int rn1=0; rn1<rowNames.length-1; rn1++) {
				for (int rn2=rn1+1; rn2<rowNames.length; rn2++) {
					// compare values specified in column 'scol'
					String pa = prop.getValue(pRow, rowNames[rn1] + "." + COLUMN +
										"." + scol, VALUE);
					String pb = prop.getValue(pRow, rowNames[rn2] + "." + COLUMN +
										"." + scol, VALUE);

					if (ssort.toLowerCase().equals(SORT_ASCENDING)) {
						if (pa.compareTo(pb) > 0) {
							String tmp = rowNames[rn1];
							rowNames[rn1] = rowNames[rn2];
							rowNames[rn2] = tmp;
						}
					}
					else
					if (ssort.toLowerCase().equals(SORT_DESCENDING)) {
						if (pb.compareTo(pa) > 0) {
							String tmp = rowNames[rn1];
							rowNames[rn1] = rowNames[rn2];
							rowNames[rn2] = tmp;
						}
					}
				}
			}
		}


	//-	initModel
		private void initModel() {
			// Unlike the other keys, the sortcolumn setting is read directly from the base
			// properties as one full key.
			String psortcolumn = null;
			if (prefix != null) {
				pRow = prefix + "." + ROW;
				pColumn = prefix + "." + COLUMN;
				psortcolumn = prefix + "." + SORTCOLUMN;
			}
			else {
				pRow = ROW;
				pColumn = COLUMN;
				psortcolumn = SORTCOLUMN;
			}

			// Either result may be null; the count methods report 0 in that case.
			columnNames = prop.getSectionElements(pColumn);
			rowNames = prop.getSectionElements(pRow);
			// With no rows, rowModels is null and the unfiltered copies are empty, so that
			// activateFilter(false) restores no rows that no longer exist.
			if (rowNames == null || rowNames.length < 1) {
				rowModels = null;
				unfilteredRowNames = new String[0];
				unfilteredRowModels = new Object[0];
				return;
			}

			// prepare row sorting (if required)
			String sortcolumn = (String) prop.getBaseProperties().get(psortcolumn);
			// Sorting must run before rowModels is built so that each submodel ends up at the same
			// index as its sorted row name.
			if (sortcolumn != null)
				sortByColumn(sortcolumn);

			rowModels = new Object[rowNames.length];
			for (int rn=0; rn<rowNames.length; rn++)
				rowModels[rn] = createRowModel(rn);

			//-	filter values
			unfilteredRowNames = new String[rowNames.length];
			// The snapshot arrays are separate copies, so activateFilter replacing rowNames and
			// rowModels leaves them intact.
			System.arraycopy(rowNames, 0, unfilteredRowNames, 0, rowNames.length);
			unfilteredRowModels = new Object[rowNames.length];
			System.arraycopy(rowModels, 0, unfilteredRowModels, 0, rowNames.length);
		}


	//-	createRowModel
		private Object createRowModel(int num) {
			// check for submodel (single or multiple)
			String submodel = prop.getValue(pRow, rowNames[num], SUBMODEL);
			// A row's "submodel" value is the prefix of one nested model sharing this store;
			// without it, a "submodel" section lists several prefixes and yields an array of
			// models. The result is a PropertyTableModel, a PropertyTableModel[] or null.
			if (submodel != null) {
				// single submodel
				return new PropertyTableModel(prop, submodel);
			}
			else
			// check for multiple submodel
			if (prop.hasSection(pRow + "." + rowNames[num] + "." + SUBMODEL)) {
				// multiple submodel
				String[] snames = prop.getSectionElements(
					pRow + "." + rowNames[num] + "." + SUBMODEL);
				PropertyTableModel[] smodels = new PropertyTableModel[snames.length];
				for (int sn=0; sn<snames.length; sn++) {
					smodels[sn] = new PropertyTableModel(prop, snames[sn]);
				}
				return smodels;
			}
			return null;
		}


	//-	createObject
		private Object createObject(int column, String defaultVal, String val) {
			// construct and return column class object, use default for wrong values
			Class cC = getColumnClass(column);
			// new Boolean(String) does not throw: "true" in any case gives true and anything else,
			// null included, gives false.
			if (cC == Boolean.class) {
				Boolean obj = null;
				try {
					obj = new Boolean(val);
				}
				catch (Exception ex) {
					obj = new Boolean(defaultVal);
				}
				return obj;
			} else if (cC == Integer.class) {
				// A non-numeric val falls back to defaultVal; setValueAt passes the cell's current
				// value as text, so typing "abc" into an Integer cell holding 5 stores "5" again.
				Integer obj = null;
				try {
					obj = new Integer(val);
				}
				catch (Exception ex) {
					obj = new Integer(defaultVal);
				}
				return obj;
			} else if (cC == ImageIcon.class) {
				// The text is a resource path or an icon's toString(), looked up in the cache that
				// modifyColumnModel fills.
				return images.get(val);
			}
			// Any other column class, String included, gets the raw property text.
			return val;
		}


	//-	getPrefix
		public String getPrefix() {
			return prefix;
		}


	//-	getProperties
		public StructuredProperties getProperties() {
			return prop;
		}


	//-	getColumnCount
		public int getColumnCount() {
			return columnNames == null ? 0 : columnNames.length;
		}


	//-	getRowCount
		public int getRowCount() {
			return rowNames == null ? 0 : rowNames.length;
		}


	//-	getColumnName
		public String getColumnName(int col) {
			// The header text comes from the column's "header" suffix, not from its id.
			return prop.getValue(pColumn, columnNames[col], HEADER);
		}


	//-	getColumnId
		public String getColumnId(int col) {
			return columnNames[col];
		}


	//-	getValueAt [column number]
		public Object getValueAt(int row, int col) {
			// Raw text under the cell's "value" suffix, converted to the column's class.
			return createObject(col, null, prop.getValue(pRow, rowNames[row] +
				"." + COLUMN + "." + columnNames[col], VALUE));
					// no default value for read access
		}


	//-	getToolTip
		public String getToolTip(int row, int col) {
			// Icon cells show the tooltip that modifyColumnModel stored for that icon, text cells
			// show their own text, and other types show none.
			Object obj = getValueAt(row, col);
			if (obj instanceof ImageIcon) {
				return (String) tooltips.get(((ImageIcon) obj).toString());
			} else {
				return obj instanceof String ? (String)obj : null;
			}
		}


	//-	getIcon
		public ImageIcon getIcon(int row, int col)	{
			ImageIcon icon = null;
			// The "icon" suffix names a resource resolved relative to this class; each loaded icon
			// is cached in icons under that name.
			String name = prop.getValue(pRow, rowNames[row] +
				"." + COLUMN + "." + columnNames[col], ICON);
			if (name != null) {
				icon = (ImageIcon) icons.get(name);
				if (icon == null) {
					icon = new ImageIcon(this.getClass().getResource(name));
					icons.put(name, icon);
				}
			}
			return icon;
		}


	//-	getColumnIndex [column name]
		private int getColumnIndex(String columnName) {
			// Returns the first column whose id equals the name, or -1 when none does.
			int columnIndex = -1;
			for (int col=0; col<columnNames.length; col++) {
				if (columnNames[col].equals(columnName)) {
					columnIndex = col;
					break;
				}
			}
			return columnIndex;
		}


	//-	getValueAt [column name]
		public Object getValueAt(int row, String columnName)	{
			// resolve column index
			int columnIndex = getColumnIndex(columnName);

			// return value
			if (columnIndex != -1)
				return getValueAt(row, columnIndex);
			else
				return null;
		}


	//-	setValueAt [column number]
		public void setValueAt(Object value, int row, int col)	{
			//-	update model
			prop.getBaseProperties().setProperty(pRow + "." + rowNames[row] + "." + COLUMN +
				"." + columnNames[col] + "." + VALUE, createObject(col, String.valueOf(getValueAt(row,col)), value.toString()).toString());

			//-	update model table
			if (isFiltered)
				activateFilter(true);
			else
				fireTableChanged(new TableModelEvent(this, row, row, col));
		}


	//-	setValueAt [column name]
		public void setValueAt(Object value, int row, String columnName)	{
			// resolve column index
			int columnIndex = getColumnIndex(columnName);

			// set cell value
			if (columnIndex != -1) {
				// The index variant stores createObject's result as text under the cell's value
				// key, then either reruns an active filter (so the edited row may drop out) or
				// fires a change for that cell; the event below reports the same cell once more.
				setValueAt(value, row, columnIndex);
				fireTableChanged(new TableModelEvent(this, row, row, columnIndex));
			}
		}


	//-	setTextColor [single column]
		public void setTextColor(Color color, int row, int column) {
			// Null removes the key so getTextColor returns null; otherwise the colour is stored as
			// "r,g,b" without alpha, e.g. Color(255,128,0) becomes "255,128,0".
			if (color == null) {
				prop.getBaseProperties().remove(pRow + "." + rowNames[row] + "." + COLUMN +
					"." + columnNames[column] + "." + TEXTCOLOR);
			}
			else {
				prop.getBaseProperties().setProperty(pRow + "." + rowNames[row] + "." + COLUMN +
					"." + columnNames[column] + "." + TEXTCOLOR,
					color.getRed() +
					"," + color.getGreen() +
					"," + color.getBlue());
			}

			//-	update model table
			fireTableRowsUpdated (row, row);
		}


	//-	setTextColor [all columns]
		public void setTextColor(Color color, int row) {
			// Same storing rule applied to every column of the row, followed by a single
			// row-updated event.
			for (int column=0; column<columnNames.length; column++) {
				if (color == null) {
					prop.getBaseProperties().remove(pRow + "." + rowNames[row] + "." + COLUMN +
						"." + columnNames[column] + "." + TEXTCOLOR);
				}
				else {
					prop.getBaseProperties().setProperty(pRow + "." + rowNames[row] + "." + COLUMN +
						"." + columnNames[column] + "." + TEXTCOLOR,
						color.getRed() +
						"," + color.getGreen() +
						"," + color.getBlue());
				}
			}

			//-	update model table
			fireTableRowsUpdated (row, row);
		}


	//-	getTextColor
		public Color getTextColor(int row, int col) {
			String colorProp = prop.getValue(pRow, rowNames[row] +
				"." + COLUMN + "." + columnNames[col], TEXTCOLOR);
			if (colorProp == null)
				return null;

			// Parses the "r,g,b" text written by setTextColor into three integers.
			StringTokenizer st = new StringTokenizer(colorProp, ",");
			return new Color(Integer.parseInt(st.nextToken()),
							 Integer.parseInt(st.nextToken()),
							 Integer.parseInt(st.nextToken()));
		}


	//-	setBackgroundColor [single column]
		public void setBackgroundColor(Color color, int row, int column) {
			// Same "r,g,b" or removal rule as setTextColor, under the backgroundcolor suffix.
			if (color == null) {
				prop.getBaseProperties().remove(pRow + "." + rowNames[row] + "." + COLUMN +
					"." + columnNames[column] + "." + BGCOLOR);
			}
			else {
				prop.getBaseProperties().setProperty(pRow + "." + rowNames[row] + "." + COLUMN +
					"." + columnNames[column] + "." + BGCOLOR,
					color.getRed() +
					"," + color.getGreen() +
					"," + color.getBlue());
			}

			//-	update model table
			fireTableRowsUpdated (row, row);
		}


	//-	setBackgroundColor [all columns]
		public void setBackgroundColor(Color color, int row) {
			// Every column of the row gets the colour, then one row-updated event fires.
			for (int column=0; column<columnNames.length; column++) {
				if (color == null) {
					prop.getBaseProperties().remove(pRow + "." + rowNames[row] + "." + COLUMN +
						"." + columnNames[column] + "." + BGCOLOR);
				}
				else {
					prop.getBaseProperties().setProperty(pRow + "." + rowNames[row] + "." + COLUMN +
						"." + columnNames[column] + "." + BGCOLOR,
						color.getRed() +
						"," + color.getGreen() +
						"," + color.getBlue());
				}
			}

			//-	update model table
			fireTableRowsUpdated (row, row);
		}


	//-	getBackgroundColor
		public Color getBackgroundColor(int row, int col) {
			String colorProp = prop.getValue(pRow, rowNames[row] +
				"." + COLUMN + "." + columnNames[col], BGCOLOR);
			if (colorProp == null)
				return null;

			// Parses the stored "r,g,b" text back into a Color.
			StringTokenizer st = new StringTokenizer(colorProp, ",");
			return new Color(Integer.parseInt(st.nextToken()),
							 Integer.parseInt(st.nextToken()),
							 Integer.parseInt(st.nextToken()));
		}


	//-	removeRow
		public void removeRow(int row) {
			// Rebuilds the ".names" list without the given row. The row's cell properties are left
			// in place and only the names list changes. Row indexes refer to the current, possibly
			// filtered, view; the list is rewritten from all rows, so filtered-out rows stay.
			String rowNamesString = null;
			// Entries are matched by name against the full list: with rows a,b,c and a filtered
			// view b,c, removeRow(0) writes "a,c".
			for (int num=0; num<unfilteredRowNames.length; num++)
				if (unfilteredRowNames[num].equals(rowNames[row])) {
				}
				else {
					if (rowNamesString == null)
						rowNamesString = unfilteredRowNames[num];
					else
						rowNamesString += "," + unfilteredRowNames[num];
				}

			// Once the last row is gone, the names key is removed altogether instead of being set
			// to empty text.
			if (rowNamesString == null)
				prop.getBaseProperties().remove(pRow + ".names");
			else
				prop.getBaseProperties().setProperty(pRow + ".names",
					rowNamesString);

			// Rebuilds names, sorting, submodels and the snapshot; an active filter is then
			// applied again to the new full set.
			initModel();

			//-	update model table
			if (isFiltered)
				activateFilter(true);
			else
				fireTableDataChanged();
		}


	//-	insertRow
		public void insertRow(int row, String id, Object[] values) {
			String rowNamesString = null;
			if (getRowCount() == 0)
				// a filter that shows no row keeps the rows it hides; the new one goes last
				rowNamesString = unfilteredRowNames.length == 0 ? id
					: String.join(",", unfilteredRowNames) + "," + id;
			else {
				// The row is clamped to [0, count-1] and the id goes after that row, so it can
				// never become the first row. For example, row 0 with rows a,b gives "a,id,b".
				// The list is rewritten from all rows, so rows hidden by a filter stay.
				if (row < 0)
					row = 0;
				else
				if (row > getRowCount()-1)
					row = getRowCount()-1;

				// Every existing name is copied and the new id is added right after the entry
				// matching the clamped view row.
				for (int num=0; num<unfilteredRowNames.length; num++) {
					if (rowNamesString == null)
						rowNamesString = unfilteredRowNames[num];
					else
						rowNamesString += "," + unfilteredRowNames[num];
					if (unfilteredRowNames[num].equals(rowNames[row])) {
						if (rowNamesString == null)
							rowNamesString = id;
						else
							rowNamesString += "," + id;
					}
				}
			}

			// The names key is written before the cell values; both are in place before initModel
			// reads them.
			prop.getBaseProperties().setProperty(pRow + ".names",
				rowNamesString);

			// Each column's value is stored with toString(), so values must hold at least one
			// entry per column.
			for (int num=0; num<columnNames.length; num++)
				prop.getBaseProperties().setProperty(pRow + "." + id + "." + COLUMN +
					"." + columnNames[num] + "." + VALUE,
					values[num].toString());

			// Rebuilding picks up the new row and applies any sortcolumn, which may move it away
			// from where it was inserted.
			initModel();

			//-	update model table
			if (isFiltered)
				activateFilter(true);
			else
				fireTableDataChanged();
		}


	//-	getRow
		public Object[] getRow(int row) {
			// Values come from getValueAt, so each is already converted to its column's class.
			Object[] values = new Object[getColumnCount()];
			for (int num=0; num<values.length; num++)
				values[num] = getValueAt (row, num);
			return values;
		}


	//-	setRow
		public void setRow(int row, Object[] values) {
			// Each setValueAt refreshes the table (or reruns an active filter) on its own, and one
			// more refresh follows the loop.
			for (int num=0; num<values.length; num++)
				setValueAt(values[num], row, num);

			//-	update model table
			if (isFiltered)
				activateFilter(true);
			else
				fireTableRowsUpdated (row, row);
		}


	//-	getColumnClass
		public Class getColumnClass(int col) {
			// The "class" suffix holds a fully qualified class name; a value starting with
			// "comboimage" maps to ImageIcon and one starting with "combo" maps to String,
			// ignoring case. Load failures are printed to standard error and give null.
			try {
				String clazz = prop.getValue(pColumn, columnNames[col], CLASS);
				if (clazz.toLowerCase().startsWith(COMBOIMAGE))
					clazz = "javax.swing.ImageIcon";
				else
				if (clazz.toLowerCase().startsWith(COMBO))
					clazz = "java.lang.String";
				return Class.forName(clazz);
			}
			catch (Exception ex) {
				System.err.println(ex);
			}
			return null;
		}


	//-	isCellEditable
		public boolean isCellEditable(int row, int col) {
			// check for cell editable property
			String editable = prop.getValue(pRow, rowNames[row] +
				"." + COLUMN + "." + columnNames[col], EDITABLE);
			if (editable == null) {
				// no, check for column editable property
				editable = prop.getValue(pColumn, columnNames[col], EDITABLE);
			}
			return editable.toLowerCase().equals("true");
		}


	/**
	 * Writes the cell-level key, which isCellEditable checks before the column setting.
	 */
	public void setCellEditable(boolean editable, int row, String columnName) {
		int columnIndex = getColumnIndex(columnName);
		prop.getBaseProperties().setProperty(pRow + "." + rowNames[row] + "." + COLUMN +
			"." + columnNames[columnIndex] + "." + EDITABLE, new Boolean(editable).toString());
		fireTableRowsUpdated (row, row);
	}


	//-	isRowEditable
		public boolean isRowEditable(int row) {
			// Rows are editable by default; only an "editable" value of "false", ignoring case,
			// turns that off.
			String editable = prop.getValue(pRow, rowNames[row], EDITABLE);
			if (editable != null)
				return !editable.toLowerCase().equals("false");
			return true;
		}


	//-	filter, filter support
		public void setFilter(String[] filterColumns) {
			// Only stores the patterns; they apply on the next activateFilter(true).
			filterColumnValues = filterColumns;
		}

		public void activateFilter(boolean filter) {
			// Turning the filter on matches each row of the full set against all non-null patterns
			// with LikeComparator; turning it off restores the snapshot. A data-changed event
			// fires in both cases.
			isFiltered = filter;
			if (isFiltered) {
				// Each filter starts again from the full row set.
				rowNames = unfilteredRowNames;
				rowModels = unfilteredRowModels;
				Vector newRowNames = new Vector();
				Vector newRowModels = new Vector();
				for (int rowNumber=0; rowNumber<rowNames.length; rowNumber++) {
					//-	filtering
						boolean matched=true;
						for (int columnNumber=0; columnNumber < columnNames.length; columnNumber++) {
							if (filterColumnValues[columnNumber] != null) {
								// rowNames is the full set here, so getValueAt's rowNumber indexes
								// the unfiltered rows; the value's text must match every non-null
								// pattern for the row to stay.
								if (!LikeComparator.compare(getValueAt(rowNumber, columnNumber).toString(),
										filterColumnValues[columnNumber], '\\', '_', '*')) {
									matched = false;
									break;
								}
							}

							if (!matched)
								break;
						}
					//-	filtering

					if (matched) {
						newRowNames.addElement(rowNames[rowNumber]);
						newRowModels.addElement(rowModels[rowNumber]);
					}
				}
				// When no row matches, both arrays stay null and getRowCount reports 0.
				rowNames = null;
				rowModels = null;
				if (newRowNames.size() > 0) {
					rowNames = new String[newRowNames.size()];
					for (int rowNumber=0; rowNumber<newRowNames.size(); rowNumber++)
						rowNames[rowNumber] =
							(String) newRowNames.elementAt(rowNumber);
					rowModels = newRowModels.toArray();
				}
			}
			else {
				// Restores the snapshot references, so the view and the snapshot share the same
				// arrays until the next filter run.
				rowNames = unfilteredRowNames;
				rowModels = unfilteredRowModels;
			}

			fireTableDataChanged();
		}


	//-	getSubModel
		public Object getSubModel(int rowNum) {
			// Returns what createRowModel built for the view row: a model, an array of models, or
			// null.
			return rowModels[rowNum];
		}


	//-	getModel
		public PropertyTableModel getModel(String prefix) {
			// A new model over the same store with the given prefix; only the properties are
			// shared with this one.
			return new PropertyTableModel(prop, prefix);
		}


	//-	setSubModel
		public void setSubModel(int rowNum, PropertyTableModel model) {
			// Only the current view array is updated in memory; a non-null model's prefix is also
			// written as the row's submodel key, so the next initModel rebuilds it.
			rowModels[rowNum] = model;
			if (model != null) {
				prop.getBaseProperties().setProperty(pRow + "." + rowNames[rowNum] +
					"." + SUBMODEL, model.getPrefix());
			}
		}


	//-	modifyColumnModel
		public TableColumnModel modifyColumnModel(TableColumnModel columnModel) {
			// Column positions are taken as indexes into columnNames, so the column model must
			// list columns in that order.
			for (int col=0; col<columnNames.length; col++) {
				// width
				String widthStr = prop.getValue(pColumn, columnNames[col], WIDTH);
				if (widthStr != null)
					columnModel.getColumn(col).
						setPreferredWidth(Integer.parseInt(widthStr));

				// editor
				String classStr = prop.getValue(pColumn, columnNames[col], CLASS);
				if (classStr.toLowerCase().startsWith(COMBO)) {
					// The class value has the form "combo,a,b" for text items or
					// "comboimage,path,tooltip,path,tooltip" for icon items; its first token is
					// only the declaration.
					StringTokenizer st = new StringTokenizer(classStr, ",");
					st.nextToken(); // get rid of combobox declaration
					JComboBox cb = new JComboBox();
					while (st.hasMoreTokens()) {
						String value = st.nextToken();
						// Image items consume two tokens each, a resource path and then its
						// tooltip text.
						if (classStr.toLowerCase().startsWith(COMBOIMAGE)) {
							ImageIcon ii = (ImageIcon) images.get(value);
							if (ii == null) {
								ii = new ImageIcon(this.getClass().getResource(value));
								images.put(value, ii);
								// Registered under both the path and toString(), so createObject
								// and getToolTip can resolve the same icon.
								images.put(ii.toString(), ii);
								// Both cache entries and the tooltip are written only the first
								// time a path is seen.
								tooltips.put(ii.toString(), st.nextToken());
							}
							else
								st.nextToken(); // a cached image's tooltip token is known already
							cb.addItem(ii);
						}
						else
							cb.addItem(value);
					}
					// Each combo column gets a DefaultCellEditor wrapping its combo box.
					columnModel.getColumn(col).setCellEditor(new DefaultCellEditor(cb));
				}

				// renderer
				columnModel.getColumn(col).setCellRenderer(
					new PropertyTableCellRenderer(this));
			}
			// Returns the same column model it was given, after changing it in place.
			return columnModel;
		}
}
