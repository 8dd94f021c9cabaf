package de.tordera.toolset.swing.model;

import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

public
abstract class TransactedTableModel
extends AbstractTableModel {
	/**
	 * Holds the first value seen per position, which is the state to return to on rollback.
	 */
	HashMap rollbackValues = new HashMap();

	void storeValue(Object pos, Object value) {
		// Later changes never overwrite the first stored value, a null one included.
		if (!rollbackValues.containsKey(pos))
			rollbackValues.put(pos, value);
	}

	abstract public void commit();
	abstract public void rollback();
	abstract public int getRowCount();
	abstract public int getColumnCount();
	abstract public Object getValueAt(int rowIndex, int columnIndex);
}
