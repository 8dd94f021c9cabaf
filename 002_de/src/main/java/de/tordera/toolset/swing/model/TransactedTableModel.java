package de.tordera.toolset.swing.model;

import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

public
abstract class TransactedTableModel
extends AbstractTableModel {
	/**
	 * Holds the first value seen per position, which is the state to return to on rollback.
	 */
	Hashtable rollbackValues = new Hashtable();

	void storeValue(Object pos, Object value) {
		// Later changes never overwrite the first stored value, unless that value was null.
		if (rollbackValues.get(pos) == null)
			rollbackValues.put(pos, value);
	}

	abstract public void commit();
	abstract public void rollback();
	abstract public int getRowCount();
	abstract public int getColumnCount();
	abstract public Object getValueAt(int rowIndex, int columnIndex);
}
