package de.tordera.toolset.swing.model;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** PropertyTable entry dependend cell renderer.<br>
 * Entries with
 * - background color unequal to <i>null</i> renders with this color as background
 * - text color unequal to <i>null</i> renders with this color as text
 * - icon unequal to <i>null</i> renders with this image as icon
 * - column class Boolean are checkbox values
 * - column class ImageIcon are centered icons
 */
public class PropertyTableCellRenderer extends DefaultTableCellRenderer {
	/** The model. */
	PropertyTableModel model = null;

	Color defaultFgColor;
	Color defaultBgColor;
	JCheckBox checkBox = null;
	JLabel label = null;

	public PropertyTableCellRenderer(PropertyTableModel model) {
		super();
		this.model = model;
		// Captured before any cell is rendered, because the renderer component is reused for every
		// cell and would otherwise keep the last cell's colors.
		this.defaultFgColor = getForeground();
		this.defaultBgColor = getBackground();
		
		// generate renderer
		checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		label = new JLabel();
		label.setHorizontalAlignment(JLabel.CENTER);
	}


	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
        Component cell = null;
        Icon icon = null;

        // define cell renderer, depending on the type of the data that is to be displayed
		if (model.getColumnClass(column) == Boolean.class) {
			// returns the checkbox instead of a label
			cell = checkBox;
            // A Boolean column needs a non-null Boolean value. The same checkbox is returned for
            // every such cell.
            checkBox.setSelected(((Boolean)value).booleanValue());
        } else if (model.getColumnClass(column) == ImageIcon.class) {
			// returns the label instead of the text field
			cell = super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
            ((JLabel)cell).setIcon((Icon)value);
            ((JLabel)cell).setText(null);
            ((JLabel)cell).setHorizontalAlignment(JLabel.CENTER);
        } else {
			cell = super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
            // The icon is set on every cell, null included, so an icon from a previous cell does
            // not carry over.
            icon = model.getIcon(row, column);
            ((JLabel)cell).setIcon(icon);
            ((JLabel)cell).setHorizontalAlignment(JLabel.LEADING);
        }

        // define cell colors
		if (isSelected) {
			// Selection colors take precedence over the model's per-cell colors.
			cell.setForeground(table.getSelectionForeground());
			cell.setBackground(table.getSelectionBackground());
		} else {
			// Null colors fall back to the captured defaults, which resets colors left by the
			// previous cell.
			Color bgColor = model.getBackgroundColor(row, column);
			if (bgColor != null)
				cell.setBackground(bgColor);
			else
				cell.setBackground(defaultBgColor);
			Color fgColor = model.getTextColor(row, column);
			if (fgColor != null)
				cell.setForeground(fgColor);
			else
				cell.setForeground(defaultFgColor);
		}

		return cell;
	}
}
