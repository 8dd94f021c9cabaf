package de.tordera.toolset.dataset.model;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Rendering the a tables cell which is bound to a <code>DatasetComboBoxModel</code>
 * an cell by id instead of the id itself. This will enable to provide more human readable
 * information in tables. 
 */
public class DatasetTableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * The actual tablemodel at rendering time known only by the selected table
	 */
	DatasetTableModel tableModel = null;

	/**
	 * Combo model for editing change readout (only used in Combobox mode)
	 */
	DatasetComboBoxModel comboModel = null;

	/**
	 * The default text color of this renderer, used if the row defines none
	 */
	Color defaultFgColor = getForeground();

	/**
	 * The default background color of this renderer, used if the row defines none
	 */
	Color defaultBgColor = getBackground();

	/**
	 * Caches the checkbox instance required for boolean column handling
	 */
	JCheckBox checkBox = null;

	/**
	 * Caches the label instance used for ImageIcon instances
	 */
	JLabel label = null;

	/**
	 * Creating a renderer for plain, boolean and icon columns
	 */
	public DatasetTableCellRenderer() {
		// The checkbox and label are built once here and reused for every Boolean and icon cell.
		checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment( SwingConstants.CENTER);

		label = new JLabel();
		label.setHorizontalAlignment( SwingConstants.CENTER);
	}

	/**
	 * Handles display change of columns bound to a ComboBox as source dataset provider 
	 * @param cbModel the model for a comboBoxCell mode of this rendering row
	 */
	public DatasetTableCellRenderer( DatasetComboBoxModel cbModel) {
		// The checkbox and label stay null here, because combo mode never reaches the Boolean or
		// icon branches.
		this.comboModel = cbModel;
	}

	/**
	 * return the real value of the cell in table instead of value stored at the table model.
	 * The real value is the value in the comboBox of the underlying dataModel.
	 * @return the renderer used by the specified cell
	 */
	public Component getTableCellRendererComponent( JTable table,
													Object value,
													boolean isSelected,
													boolean hasFocus,
													int row,
													int column) {
		// The model index is used for column class and icon lookups, so reordered view columns
		// still render by their data type.
		int modelColumn = table.convertColumnIndexToModel( column);
		// The table model must be a DatasetTableModel, or the cast fails.
		tableModel = (DatasetTableModel)table.getModel();

		Component cellRenderer = null;

		if ( comboModel != null) {
			String sValue = null;
		
			// A null value renders as empty text without a lookup. Keys with no match also render
			// empty, since getDisplayValue returns null.
			if ( value != null) {
				sValue = comboModel.getDisplayValue( row, (String)value);
			}

			cellRenderer = super.getTableCellRendererComponent( table, sValue, isSelected, hasFocus, row, column);
			((JLabel)cellRenderer).setHorizontalAlignment( SwingConstants.LEADING);
		}
		else if ( tableModel != null) {
			// Boolean cells show the shared checkbox, and their values must be non-null Booleans
			// for the unboxing.
			if ( tableModel.getColumnClass( modelColumn) == Boolean.class) {
				cellRenderer = this.checkBox;
				checkBox.setSelected( ((Boolean)value).booleanValue());
			}
			else if ( tableModel.getColumnClass( modelColumn) == ImageIcon.class) {
				// The text is cleared so that only the icon is shown.
				cellRenderer = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
				((JLabel)cellRenderer).setIcon((Icon)value);
				((JLabel)cellRenderer).setText( null);
				((JLabel)cellRenderer).setHorizontalAlignment( SwingConstants.CENTER);
			}
			else {
				cellRenderer = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
				((JLabel)cellRenderer).setIcon( tableModel.getIcon( row, modelColumn));
				// This renderer is shared, so every branch sets its alignment.
				((JLabel)cellRenderer).setHorizontalAlignment( tableModel.getColumnClass( modelColumn) == Integer.class ? SwingConstants.RIGHT : SwingConstants.LEADING);
			}
		}

		//* Always use the selection properties !!
		if ( isSelected) {
			// Selection colours override any row colours.
			cellRenderer.setForeground( table.getSelectionForeground());
			cellRenderer.setBackground( table.getSelectionBackground());
		}
		else {
			//* eventual protect out of bound exception for tables with initialized header and empty content
			if ( row < tableModel.getRowCount()) {
				// Row colours replace the defaults. Otherwise the colours captured at construction
				// are restored, since the component is reused across cells.
				Color obtainedColor = tableModel.getBackgroundColor( row);
				if ( obtainedColor != null) {
					cellRenderer.setBackground( obtainedColor);
				}
				else {
					cellRenderer.setBackground( defaultBgColor);
				}

				obtainedColor = tableModel.getTextColor( row);
				if ( obtainedColor != null) {
					cellRenderer.setForeground( obtainedColor);
				}
				else {
					cellRenderer.setForeground( defaultFgColor);
				}
			}
		}
		return( cellRenderer);
	}
}
