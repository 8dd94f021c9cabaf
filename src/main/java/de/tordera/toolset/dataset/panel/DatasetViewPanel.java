/*
 * Shows a DatasetTableModel in a JTable inside a BorderLayout panel, with the table at the center,
 * either in a scroll pane or bare, and an optional toolbar to the north. Each constructor stores
 * its settings in the fields and then calls createLayout once. createLayout builds the table, lets
 * the model rework the column model, and installs a mouse motion listener. The listener asks the
 * model for a tool tip for the cell under the pointer and formats tips that are not empty.
 */
package de.tordera.toolset.dataset.panel;

import de.tordera.toolset.dataset.model.DatasetTableModel;
import de.tordera.toolset.swing.util.ToolTipper;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
* Panel containing a JTable with a DatasetTableModel.
*/
public class DatasetViewPanel extends JPanel
{
	DatasetTableModel tableModel = null;
	boolean multiSelection = false;
	boolean scrolling = true;
	/**
	 * The two boolean constructors keep this default resize mode.
	 */
	int resizeMode = JTable.AUTO_RESIZE_LAST_COLUMN;
	JTable table = null;

	public DatasetViewPanel(DatasetTableModel tableModel, boolean multiSelection, boolean scrolling)
	{
		this.tableModel = tableModel;
		this.multiSelection = multiSelection;
		this.scrolling = scrolling;
		createLayout();
	}

	public DatasetViewPanel(DatasetTableModel tableModel, boolean multiSelection)
	{
		this(tableModel, multiSelection, true);
	}

	/**
	 * Leaves multiSelection false and scrolling true, so this table allows single selection and
	 * scrolls.
	 */
	public DatasetViewPanel(DatasetTableModel tableModel, int resizeMode)
	{
		this.tableModel = tableModel;
		this.resizeMode = resizeMode;
		createLayout();
	}

	private void createLayout()
	{
		setLayout(new BorderLayout());

		// create table
		table = new JTable(tableModel);
		table.setAutoResizeMode(resizeMode);
		table.sizeColumnsToFit(0);

		// let the model adjust the column model
		table.setColumnModel(tableModel.modifyColumnModel(table.getColumnModel()));

		// set selection mode
		if(multiSelection)
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// set scrolling
		if(scrolling)
			add(new JScrollPane(table));
		else
			add(table);

		// mouse motion listener for tool tips
		createMouseMotionListener(table);

		table.getTableHeader().setReorderingAllowed(false);
	}

	private void createMouseMotionListener(JTable table)
	{
		table.addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent e) {
					JTable table = (JTable)e.getSource();

					Point mousePoint = new Point(e.getX(), e.getY());
					int row = table.rowAtPoint(mousePoint);

					if(row == -1)
						return;

					int column = table.columnAtPoint(mousePoint);
					// Turns the view column into a model column index for getToolTip, since the
					// column model may differ from the model's column order after
					// modifyColumnModel.
					column = table.convertColumnIndexToModel(column);
					if(column == -1)
						return;

					String toolTip = ((DatasetTableModel)table.getModel()).getToolTip(row, column);
					// A null or empty tip is set unchanged, and setting null removes the table's
					// tool tip.
					if(toolTip != null && !toolTip.equals(""))
						toolTip = ToolTipper.formatContentToolTip(toolTip);
					table.setToolTipText(toolTip);
				}
			});
	}

	public void setToolBar(JToolBar toolBar)
	{
		// The table went into the center, so the toolbar sits above it, and a second call replaces
		// the first toolbar.
		add(toolBar, BorderLayout.NORTH);
	}

	public JTable getTable()
	{
		return table;
	}

	public DatasetTableModel getModel()
	{
		return tableModel;
	}
}
