package de.tordera.toolset.dataset.model;

/**
 * Data cell validating implementations allows to disable any update of 
 * defined table cells on data manual changes are performed by the user. An
 * example for this kind of cell may be an unique key column which will allow
 * to check the parallel table content before any new setting is checked for cell
 * and row.
 * A validator should not interrupt the input and always provide a return value in oder
 * to intercept only specified cell updates.
 */
public interface CellValidator {
	/**
	 * Validator method used to ensure a defined cell change within the row
	 * is performed. The validate method is called for any single change a user may
	 * perform on a table using a value before a new update of value is written for a
	 * specified cell.
	 * <br>The call is performed using the following parameters
	 * <br><b>dataModel</b>: the actual dataModel of the table
	 * <br><b>row</b>: the row selected for change
	 * <br><b>colName</b>: the specified column name the cell belongs to
	 * <br><b>originalValue</b>: the original cell value during edit state
	 * <br><b>actualValue</b>: the new value after setting the value on the table
	 * 
	 * @param dataModel the model of the table to validate
	 * @param row the actual row in this table 
	 * @param colName the column name of this row change
	 * @param orginalValue the value before table change
	 * @param actualValue the new setting by the user
	 * @return true if the change is valid and allowed by the specified table     
	 */
	public boolean validate( DatasetTableModel dataModel, int row, String colName, Object orginalValue, Object actualValue);
}
