package de.tordera.toolset.dataset.model;

import de.tordera.toolset.swing.util.IconFactory;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Rendering a selected elements in memory for displaying the choosable list content
 * of an editable ComboBox cell ( e.g. editable result of an underlying dataset) for
 * displaying a definition in a tables cell by id instead of the id itself. This will
 * enable to provide more human readable information in tables. 
 */
public class DatasetComboBoxCellRenderer extends DefaultListCellRenderer {
	/**
	 * Tool providing additional icons for display in the combobox.
	 */
	IconFactory iconFactory = null;

	/**
	 * Creating renderer without icons
	 */
	public DatasetComboBoxCellRenderer() {
	}

	/**
	 * Creating the renderer with an iconFactory enabling the defintion of icons in the
	 * selectable text field list for combobox usage 
	 * @param iconFactory the factory providing an icon for each list value
	 */
	public DatasetComboBoxCellRenderer( IconFactory iconFactory) {
		this.iconFactory = iconFactory;
	}

	/**
	 * return configured color content for the list renderer by getting underlying dataset
	 * model and notify the id by the display attribute
	 * @param list the outer list
	 * @param value identitiy string on the list element
	 * @param index the index for this item used to read underlying dataset 
	 * @param isSelected set true if this item is selected
	 * @param cellHasFocus true only if this item has focus  
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent
	 */
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
 		// Every item, the closed combo box display included, takes its label from the dataset of
 		// the table row being edited, as the list's items do. Values must be Strings, and an
 		// unknown key gives null text.
 		DatasetComboBoxModel model = (DatasetComboBoxModel)list.getModel();
 		String sValue = model.getDisplayValue( model.actRow, (String)value);
		setComponentOrientation( list.getComponentOrientation());
		setText( sValue);
		if ( this.iconFactory != null) {
			// The icon is looked up by the raw key, not by the display text. Without a factory,
			// setIcon is never called.
			this.setIcon( this.iconFactory.getIcon( (String)value));
		}
		
		// set default properties
		setEnabled( list.isEnabled());
		setFont( list.getFont());
		// Only the background and foreground follow the selection; the text and icon depend on the
		// value alone.
		setBackground( isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground( isSelected ? list.getSelectionForeground() : list.getForeground());

		// This single component is reused for every item, so each property is set again on every
		// call.
		return this;
	}

	/**
 	 * @return the text content of this list element
	 */
	public String toString() { return(getText()); }
}
