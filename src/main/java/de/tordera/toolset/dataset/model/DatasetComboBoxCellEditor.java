package de.tordera.toolset.dataset.model;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * A <code>DatasetComboBoxCellEditor</code> provides special information about actual in-place 
 * editing in order to support a 'dependent column' connection between parallel edited cells within
 * one row
 */
public class DatasetComboBoxCellEditor extends DefaultCellEditor {
	/**
	 *  @param comboBox the combo box used for editing, backed by a <code>DatasetComboBoxModel</code>
	 */
	public DatasetComboBoxCellEditor( JComboBox comboBox) {
		super( comboBox);
	}

	@Override
	public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column) {
		// Pointing the model at the edited row first lets a dependent model load the list for that
		// row's key.
		JComboBox jCombo = (JComboBox) editorComponent;
		((DatasetComboBoxModel)jCombo.getModel()).setActRow( row);

		// A dependent model clears its selection in setActRow, so the cell value is restored only
		// when nothing is selected.
		if (jCombo.getSelectedItem() == null) {
			jCombo.setSelectedItem( value);
		}

		return jCombo;
	}
}
