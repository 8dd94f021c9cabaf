package de.tordera.toolset.dataset.model;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer used for the tables header in order to forward the
 * mouse listener action to the column filter components
 */
public class DatasetTableHeaderRenderer implements TableCellRenderer {
	public Component getTableCellRendererComponent( JTable table,
													Object value,
													boolean isSelected,
													boolean hasFocus,
													int row,
													int column) {
		// Header values must be DatasetTableColumnFilter panels. Every paint passes the table
		// header, but the filter keeps only the first one.
		DatasetTableColumnFilter tableFilter = (DatasetTableColumnFilter)value;
		tableFilter.setTableHeader( table.getTableHeader());
		return( tableFilter);
	}
}
