package de.tordera.toolset.swing.model;

import de.tordera.toolset.prop.StructuredProperties;

import javax.swing.DefaultComboBoxModel;

/** A ComboBoxModel generated from StructuredProperties. */
public class PropertyComboBoxModel extends DefaultComboBoxModel {
	static final String ROW = "row";
	static final String VALUE = "value";
	static final String SUBMODEL = "submodel";
	
	/** Properties behind the combo. */
	StructuredProperties prop = null;
	String prefix = null;
	String pRow = null;
	String pColumn = null;
	
	/** Array of row names.*/
	String rowNames[] = null;

	/** Array of row models.*/
	PropertyTableModel rowModels[] = null;
	
	// CONSTRUCTOR ///////////////////////////////////////////////////////////////////////////

	/** Generates a combo box model without prefix and column.
	 * @param prop The properties, the model uses.
	 */
	public PropertyComboBoxModel(StructuredProperties prop) {
		this(prop, null, null);
	}

	/** Generates a property combo box model.
	 * @param prop The properties, the model uses.
	 * @param prefix Path to combo data in the properties.
	 * @param column Column used for the entry names.
	 */
	public PropertyComboBoxModel(StructuredProperties prop, String prefix, String column) {
		// The row list is read only in this constructor, so getSize stays fixed while getElementAt
		// reads each value from prop on every call.
		this.prop = prop;
		this.prefix = prefix;

		// set range for prop.getSectionElements("row")
		if (prefix != null) {
			// With prefix "combo" and column "name", rows are read under "combo.row" and each
			// entry under its row name plus ".column.name".
			pRow = prefix + "." + ROW;
			pColumn = ".column." + column;
		} else {
			// Without a prefix, column is ignored and the entry key is the row name alone.
			pRow = ROW;
			pColumn = "";
		}

		// copy row names
		rowNames = prop.getSectionElements(pRow);

		// generate row models
		rowModels = new PropertyTableModel[rowNames.length];
		
		// use the row names to get the named model
		for (int i=0; i<rowNames.length; i++) {
			// Built once here. Entries stay null for rows without a "submodel" value.
			rowModels[i] = createRowModel(i);
		}
	}

	// ROW MODEL ///////////////////////////////////////////////////////////////////////////

	/** Generates a model, which provides access to a complete line, if this is wanted.
	 * @param row    Number of the row.
	 * @return The generated TableModel.
	 */
	private PropertyTableModel createRowModel(int row) {
		PropertyTableModel model = null;
		// create separate model
		String content = prop.getValue(pRow, rowNames[row], SUBMODEL);
		if (content != null)
			model = new PropertyTableModel(prop, content);
		return model;
	}

	// INTERFACE ComboBoxModel ///////////////////////////////////////////////////////////////////////////

	/** Returns the "value" value at the specified index.
	 * @param index Row index of the table entry.
	 * @return Value of row entry "value".
	 */
	public Object getElementAt(int index) {
		// index must be below getSize.
		return prop.getValue(pRow, rowNames[index]+pColumn, VALUE);
	}
	
	/** @return Number of rows in table [total].*/
	public int getSize() {
		return rowNames.length;
	}	

	// DATA METHODS ///////////////////////////////////////////////////////////////////////////

	/** Returns sub model of selected row.
	 * @param row Index of model row to use.
	 * @return sub model of selected row.
	 */
	public PropertyTableModel getSubModel(int row) {
		// Null when the row has no "submodel" entry.
		return rowModels[row];
	}	
}
