/*
 * Shows two dataset tables side by side with a button column between them, so rows can be moved
 * from the left table into the right one and back. Every move copies or deletes rows in the right
 * dataset and then re-subtracts the right dataset's rows from the left dataset. When an order
 * column name is given, each row copied to the right gets the next number after the last right
 * row's, removals renumber the rows below, and up/down buttons swap the numbers of neighbouring
 * right rows. Every selection change and every move ends in enableActions, which refreshes the
 * cached selected rows and the buttons' enabled state.
 */
package de.tordera.toolset.dataset.panel;

import de.tordera.toolset.dataset.DatasetColumn;
import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.dataset.DatasetRowColumn;
import de.tordera.toolset.dataset.model.DatasetTableModel;
import de.tordera.toolset.swing.util.ToolTipper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.math.BigDecimal;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DatasetSwitchPanel extends JPanel {
  /**
   * Suffix for the companion column that receives a renumbered order value when rows are removed
   * from the right side.
   */
  static final String APPENDIX = "_new";
  DatasetTableModel leftModel = null;
  DatasetTableModel rightModel = null;
  String leftTitle = null;
  String rightTitle = null;
  boolean subtractRightFromLeft = true;
  /**
   * Both constructors overwrite this default; the shorter constructor passes false.
   */
  boolean multiSelection = true;
  /**
   * When null, no up/down buttons are built, no order numbers are assigned and no renumbering
   * happens.
   */
  String orderColumnName = null;

  JPanel leftPane = null;
  JPanel middlePane = null;
  JPanel centerButtonPane = null;
  JPanel leftRightButtonPane = null;
  JPanel upDownButtonPane = null;
  JPanel rightPane = null;

  JTable leftTable = null;
  JTable rightTable = null;

  JButton allRightButton = null;
  JButton allLeftButton = null;
  JButton rightButton = null;
  JButton leftButton = null;
  JButton upButton = null;
  JButton downButton = null;

  /**
   * Lowest selected left row as last computed by enableActions, or -1 when nothing valid is
   * selected.
   */
  int leftSelectedRow = -1;
  int rightSelectedRow = -1;

  /**
   * Same as the full constructor with single-row selection in both tables.
   */
  public DatasetSwitchPanel(DatasetTableModel leftModel, DatasetTableModel rightModel, String leftTitle, String rightTitle, boolean subtractRightFromLeft, String orderColumnName) {
    this(leftModel, rightModel, leftTitle, rightTitle, subtractRightFromLeft, orderColumnName, false);
  }
  
  public DatasetSwitchPanel(DatasetTableModel leftModel, DatasetTableModel rightModel, String leftTitle, String rightTitle, boolean subtractRightFromLeft, String orderColumnName, final boolean multiSelection) {
    this.leftModel = leftModel;
    this.rightModel = rightModel;
    this.leftTitle = leftTitle;
    this.rightTitle = rightTitle;
    this.subtractRightFromLeft = subtractRightFromLeft;
    this.orderColumnName = orderColumnName;
    this.multiSelection = multiSelection;
    // Runs before the tables exist, so the left table first shows its rows minus those already on
    // the right.
    leftModel.getDataset().subtractRows(rightModel.getDataset().getDatasetRows());
    // enableActions calls setEnabled on the buttons, so it must run after createLayout has created
    // them.
    createLayout();
    enableActions();
  }

  private void createLayout() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    // setup left pane
    leftPane = new JPanel();
    leftPane.setLayout(new BorderLayout());
    if (leftTitle != null)
      leftPane.setBorder(new TitledBorder(leftTitle));
    leftTable = new JTable(leftModel);
    leftTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    leftTable.sizeColumnsToFit(0);
    leftTable.setColumnModel(leftModel.modifyColumnModel(leftTable.getColumnModel()));

    if (multiSelection)
      leftTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    else
      leftTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Each selection change refreshes the button states and the cached selected rows.
    leftTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        enableActions();
      }
    });
    // Per-cell tooltips come from the table model rather than from a fixed table tooltip.
    createMouseMotionListener(leftTable);
    leftPane.add(new JScrollPane(leftTable));
    add(leftPane);

    // setup middle pane
    middlePane = new JPanel();
    middlePane.setLayout(new BoxLayout(middlePane, BoxLayout.Y_AXIS));

    // setup center button pane
    centerButtonPane = new JPanel();
    centerButtonPane.setLayout(new BoxLayout(centerButtonPane, BoxLayout.X_AXIS));

    // setup left/right button pane
    leftRightButtonPane = new JPanel();
    leftRightButtonPane.setLayout(new BoxLayout(leftRightButtonPane, BoxLayout.Y_AXIS));

    allRightButton = new JButton();
    allRightButton.setIcon(new ImageIcon(DatasetSwitchPanel.class.getResource("images/switchallright.gif")));
    // Caps the button at its icon size plus 10 pixels each way, so BoxLayout does not stretch it
    // across the column.
    allRightButton.setMaximumSize(new Dimension(allRightButton.getIcon().getIconWidth() + 10, allRightButton.getIcon().getIconHeight() + 10));
    allRightButton.setToolTipText(ToolTipper.formatCommandToolTip("Assign All"));
    allRightButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        allRightAction();
      }
    });
    leftRightButtonPane.add(allRightButton);

    leftRightButtonPane.add(Box.createRigidArea(new Dimension(0, 10)));

    rightButton = new JButton();
    rightButton.setIcon(new ImageIcon(DatasetSwitchPanel.class.getResource("images/switchright.gif")));
    rightButton.setMaximumSize(new Dimension(rightButton.getIcon().getIconWidth() + 10, rightButton.getIcon().getIconHeight() + 10));
    rightButton.setToolTipText(ToolTipper.formatCommandToolTip("Assign"));
    rightButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        rightAction();
      }
    });
    leftRightButtonPane.add(rightButton);

    leftButton = new JButton();
    leftButton.setIcon(new ImageIcon(DatasetSwitchPanel.class.getResource("images/switchleft.gif")));
    leftButton.setMaximumSize(new Dimension(leftButton.getIcon().getIconWidth() + 10, leftButton.getIcon().getIconHeight() + 10));
    leftButton.setToolTipText(ToolTipper.formatCommandToolTip("Remove"));
    leftButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        leftAction();
      }
    });
    leftRightButtonPane.add(leftButton);

    leftRightButtonPane.add(Box.createRigidArea(new Dimension(0, 10)));

    allLeftButton = new JButton();
    allLeftButton.setIcon(new ImageIcon(DatasetSwitchPanel.class.getResource("images/switchallleft.gif")));
    allLeftButton.setMaximumSize(new Dimension(allLeftButton.getIcon().getIconWidth() + 10, allLeftButton.getIcon().getIconHeight() + 10));
    allLeftButton.setToolTipText(ToolTipper.formatCommandToolTip("Remove All"));
    allLeftButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        allLeftAction();
      }
    });
    leftRightButtonPane.add(allLeftButton);
    centerButtonPane.add(leftRightButtonPane);

    // The up/down column exists only with an order column; otherwise upButton and downButton stay
    // null, and enableActions tests for that.
    if (orderColumnName != null) {
      // setup up and down button
      allRightButton.setAlignmentX(0.5F);
      allLeftButton.setAlignmentX(0.5F);
      rightButton.setAlignmentX(0.5F);
      leftButton.setAlignmentX(0.5F);

      // Glue takes up spare width between the move buttons and the up/down buttons.
      centerButtonPane.add(Box.createHorizontalGlue());

      upDownButtonPane = new JPanel();
      upDownButtonPane.setLayout(new BoxLayout(upDownButtonPane, BoxLayout.Y_AXIS));

      upButton = new JButton();
      upButton.setAlignmentX(1.0F);
      upButton.setIcon(new ImageIcon(DatasetSwitchPanel.class.getResource("images/switchup.gif")));
      upButton.setMaximumSize(new Dimension(upButton.getIcon().getIconWidth() + 10, upButton.getIcon().getIconHeight() + 10));
      upButton.setToolTipText(ToolTipper.formatCommandToolTip("Up"));
      upButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          upAction();
        }
      });
      upDownButtonPane.add(upButton);

      downButton = new JButton();
      downButton.setAlignmentX(1.0F);
      downButton.setIcon(new ImageIcon(DatasetSwitchPanel.class.getResource("images/switchdown.gif")));
      downButton.setMaximumSize(new Dimension(downButton.getIcon().getIconWidth() + 10, downButton.getIcon().getIconHeight() + 10));
      downButton.setToolTipText(ToolTipper.formatCommandToolTip("Down"));
      downButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          downAction();
        }
      });
      upDownButtonPane.add(downButton);
      centerButtonPane.add(upDownButtonPane);
    }
    middlePane.add(centerButtonPane);
    add(middlePane);

    // setup right pane
    rightPane = new JPanel();
    rightPane.setLayout(new BorderLayout());
    if (rightTitle != null)
      rightPane.setBorder(new TitledBorder(rightTitle));
    rightTable = new JTable(rightModel);
    rightTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    rightTable.sizeColumnsToFit(0);
    rightTable.setColumnModel(rightModel.modifyColumnModel(rightTable.getColumnModel()));

    if (multiSelection)
      rightTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    else
      rightTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    rightTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        enableActions();
      }
    });
    createMouseMotionListener(rightTable);
    rightPane.add(new JScrollPane(rightTable));
    add(rightPane);
  }

  /**
   * Sets the table's tooltip text from the model on every mouse move, so the tip follows the cell
   * under the pointer.
   */
  private void createMouseMotionListener(JTable table) {
    table.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        JTable table = (JTable)e.getSource();
        Point p = new Point(e.getX(), e.getY());
        int row = table.rowAtPoint(p);
        if (row == -1)
          return;
        int col = table.columnAtPoint(p);
        // The model is asked by model column index, so dragged columns still map to the right
        // data; -1 means no column is under the pointer.
        col = table.convertColumnIndexToModel(col);
        if (col == -1)
          return;
        DatasetTableModel model = (DatasetTableModel)table.getModel();
        String tip = model.getToolTip(row, col);
        // Null or empty tips are passed through unformatted, which leaves the table without a
        // tooltip for that cell.
        if (tip != null && !tip.equals(""))
          tip = ToolTipper.formatContentToolTip(tip);
        table.setToolTipText(tip);
      }
    });
  }

  /**
   * Recomputes which buttons may be used from row counts and the current selections of both
   * tables.
   */
  private void enableActions() {
    // getSelectedRow gives the lowest selected index; a selection index at or past the row count
    // is treated as no selection.
    leftSelectedRow = leftModel.getRowCount() == 0? -1:leftTable.getSelectedRow();
    if (leftSelectedRow >= leftModel.getRowCount())
      leftSelectedRow = -1;

    rightSelectedRow = rightModel.getRowCount() == 0? -1:rightTable.getSelectedRow();
    if (rightSelectedRow >= rightModel.getRowCount())
      rightSelectedRow = -1;

    // The "all" buttons need only rows on the source side, while the single-row buttons need a
    // valid selection there.
    allLeftButton.setEnabled(rightModel.getRowCount() > 0);
    allRightButton.setEnabled(leftModel.getRowCount() > 0);
    leftButton.setEnabled(rightSelectedRow != -1);
    rightButton.setEnabled(leftSelectedRow != -1);
    if (upButton != null && downButton != null) {
      int rightSelectedRows[] = rightTable.getSelectedRows();
      // Up and down need exactly one selected right row that is not the first (for up) or the last
      // (for down). Example: with 3 rows and row 2 selected, up is enabled and down is not,
      // because 2 < 2 fails.
      upButton.setEnabled(rightModel.getRowCount() > 1 && rightSelectedRow > 0 && rightSelectedRows.length == 1);
      downButton.setEnabled(rightModel.getRowCount() > 1 && rightSelectedRow != -1 && rightSelectedRow < rightModel.getRowCount() - 1 && rightSelectedRows.length == 1);
    }
  }

  /**
   * Clears the whole right dataset, then lets the left dataset be recomputed against what remains;
   * any failure is printed and the buttons are still refreshed.
   */
  private void allLeftAction() {
    try {
      // Deleting from the last index down keeps the remaining indices valid during the loop.
      for (int i = rightModel.getDataset().getNumberDatasetRows() - 1; i >= 0; --i)
        rightModel.getDataset().deleteRow(i);
      leftModel.getDataset().subtractRows(rightModel.getDataset().getDatasetRows());
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    enableActions();
  }

  /**
   * Removes the selected right rows, renumbers the order column of the rows below each removed
   * one, then re-subtracts on the left side.
   */
  private void leftAction() {
    try {
      int c = 0, j = 0;
      // The selection is read once, since each delete clears it (and enableActions then resets
      // rightSelectedRow). Each earlier delete moves later rows up by one, so c deletions are
      // subtracted. Example: rows 2 and 5 selected; row 2 is deleted, then view row 5 is now
      // dataset row 4.
      int selectedRows[] = rightTable.getSelectedRows();
      for (c = 0; c < selectedRows.length; ++c) {
        j = selectedRows[c] - c;
        rightModel.getDataset().deleteRow(j);

        // Every row after the deleted one drops by one. Example: orders 1, 2, 3 with the first row
        // removed leaves orders 2, 3 at indices 0 and 1, which become 1 and 2.
        if (orderColumnName != null) {
          for (int i = j; i < rightModel.getDataset().getNumberDatasetRows(); i++) {
            DatasetRow row = rightModel.getDataset().getDatasetRow(i);
            // Assumes each right row holds a BigDecimal in the order column; a missing column or
            // another value type raises an exception that is printed.
            int o = ((BigDecimal)row.getDatasetRowColumn(orderColumnName).getValue()).intValue() - 1;
            // The lowered number goes into the suffixed column, which is added with a null value
            // if the row lacks it, and is marked dirty.
            DatasetRowColumn column = row.getDatasetRowColumn(orderColumnName + APPENDIX);
            if (column == null) {
              column = new DatasetRowColumn(new DatasetColumn(orderColumnName + APPENDIX), null);
              row.addDatasetRowColumn(column);
            }
            column.setValue(new BigDecimal((double) o));
            column.setDirty(true);
            // updateRow is called while the original order column still holds the old number; only
            // afterwards is that column set to the new one.
            rightModel.getDataset().updateRow(i);
            row.getDatasetRowColumn(orderColumnName).setValue(new BigDecimal((double) o));
          }
        }
      }
      // In single-selection mode the selection moves to the removed row's position, clamped to the
      // last row. Example: removing index 2 of 3 rows leaves 2 rows and selects index 1.
      if (!multiSelection && rightModel.getDataset().getNumberDatasetRows() > 0) {
        j = Math.min(j, rightModel.getDataset().getNumberDatasetRows() - 1);
        rightTable.getSelectionModel().setSelectionInterval(j, j);
      }
      leftModel.getDataset().subtractRows(rightModel.getDataset().getDatasetRows());
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    enableActions();
  }

  /**
   * Copies every left row to the right side; the left dataset is changed only after the loop, so
   * the count and indices stay fixed while copying.
   */
  private void allRightAction() {
    try {
      int n = leftModel.getDataset().getNumberDatasetRows();
      for (int i = 0; i < n; i++) {
        DatasetRow row = leftModel.getDataset().getDatasetRow(i).createCopy();
        movingRight(row);
        if (orderColumnName != null) {
          DatasetRowColumn column = row.getDatasetRowColumn(orderColumnName);
          if (column == null) {
            column = new DatasetRowColumn(new DatasetColumn(orderColumnName), null);
            row.addDatasetRowColumn(column);
          }
          // The first row on an empty right side gets 1; otherwise the last right row's order
          // number plus one. Example: a last order of 4 gives the copied rows 5, 6, 7 in turn.
          int o = 1;

          // get next order number
          if (rightModel.getDataset().getNumberDatasetRows() > 0)
            o = ((BigDecimal)rightModel.getDataset().getDatasetRow(rightModel.getDataset().getNumberDatasetRows() - 1)
               .getDatasetRowColumn(orderColumnName).getValue()).intValue() + 1;
          column.setValue(new BigDecimal((double) o));
        }
        // Added after the order number is set, so the next iteration reads this row as the last
        // one.
        rightModel.getDataset().addRow(row);
      }
      leftModel.getDataset().subtractRows(rightModel.getDataset().getDatasetRows());
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    enableActions();
  }

  /**
   * Copies each selected left row to the right, in ascending index order, then re-subtracts on the
   * left.
   */
  private void rightAction() {
    try {
      int j = 0;
      // Each pass takes the lowest selected row and then deselects it, so the loop ends when the
      // selection is empty; the left dataset is not changed inside the loop, so indices stay
      // valid.
      while ((leftSelectedRow = leftTable.getSelectedRow()) != -1) {
        j = leftSelectedRow;
        DatasetRow row = leftModel.getDataset().getDatasetRow(leftSelectedRow).createCopy();
        movingRight(row);
        if (orderColumnName != null) {
          DatasetRowColumn column = row.getDatasetRowColumn(orderColumnName);
          if (column == null) {
            column = new DatasetRowColumn(new DatasetColumn(orderColumnName), null);
            row.addDatasetRowColumn(column);
          }
          int o = 1;

          // get next order number
          if (rightModel.getDataset().getNumberDatasetRows() > 0)
            o = ((BigDecimal)rightModel.getDataset().getDatasetRow(rightModel.getDataset().getNumberDatasetRows() - 1)
               .getDatasetRowColumn(orderColumnName).getValue()).intValue() + 1;
          column.setValue(new BigDecimal((double) o));
        }

        rightModel.getDataset().addRow(row);
        // Deselecting fires the selection listener, which reruns enableActions during the loop.
        leftTable.removeRowSelectionInterval(leftSelectedRow, leftSelectedRow);
      }
      leftModel.getDataset().subtractRows(rightModel.getDataset().getDatasetRows());

      // In single-selection mode the row now at the moved row's old position is selected, clamped
      // to the last row.
      if (!multiSelection && leftModel.getDataset().getNumberDatasetRows() > 0) {
        j = Math.min(j, leftModel.getDataset().getNumberDatasetRows() - 1);
        leftTable.getSelectionModel().setSelectionInterval(j, j);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    enableActions();
  }

  /**
   * Does nothing here; it receives each copied row before it gets its order number and is added to
   * the right dataset, so a subclass can override it to adjust the row.
   */
  public void movingRight(DatasetRow row) {

  }

  /**
   * Swaps the order values of the selected right row and the row above it, and moves the selection
   * up one row.
   */
  private void upAction() {
    // Captured first because clearing the selection fires enableActions, which resets
    // rightSelectedRow to -1.
    int _rightSelectedRow = rightSelectedRow;
    rightTable.getSelectionModel().removeSelectionInterval(_rightSelectedRow, _rightSelectedRow);
    DatasetRow row = rightModel.getDataset().getDatasetRow(_rightSelectedRow);
    DatasetRowColumn column = row.getDatasetRowColumn(orderColumnName);
    Object o = column.getValue();

    DatasetRow prevRow = rightModel.getDataset().getDatasetRow(_rightSelectedRow - 1);
    DatasetRowColumn prevColumn = prevRow.getDatasetRowColumn(orderColumnName);
    Object prevO = prevColumn.getValue();
    try {
      // swap the order values by deleting and re-adding both rows
      rightModel.getDataset().deleteRow(_rightSelectedRow);
      // The higher index is deleted first, so the lower index still points at the row above.
      rightModel.getDataset().deleteRow(_rightSelectedRow - 1);
      prevColumn.setValue(o);
      prevColumn.setDirty(true);
      rightModel.getDataset().addRow(prevRow);
      column.setValue(prevO);
      column.setDirty(true);
      rightModel.getDataset().addRow(row);
      // Example: selected index 2 with order 3 and index 1 with order 2 leaves the moved row with
      // order 2 and the selection on index 1.
      rightTable.getSelectionModel().setSelectionInterval(_rightSelectedRow - 1, _rightSelectedRow - 1);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Swaps the order values of the selected right row and the row below it, and moves the selection
   * down one row.
   */
  private void downAction() {
    int _rightSelectedRow = rightSelectedRow;
    rightTable.getSelectionModel().removeSelectionInterval(_rightSelectedRow, _rightSelectedRow);
    DatasetRow row = rightModel.getDataset().getDatasetRow(_rightSelectedRow);
    DatasetRowColumn column = row.getDatasetRowColumn(orderColumnName);
    Object o = column.getValue();

    DatasetRow nextRow = rightModel.getDataset().getDatasetRow(_rightSelectedRow + 1);
    DatasetRowColumn nextColumn = nextRow.getDatasetRowColumn(orderColumnName);
    Object nextO = nextColumn.getValue();
    try {
      // swap the order values by deleting and re-adding both rows
      rightModel.getDataset().deleteRow(_rightSelectedRow);
      // After the first delete the following row has shifted into the same index, so the same
      // index is deleted twice.
      rightModel.getDataset().deleteRow(_rightSelectedRow);
      nextColumn.setValue(o);
      nextColumn.setDirty(true);
      rightModel.getDataset().addRow(nextRow);
      column.setValue(nextO);
      column.setDirty(true);
      rightModel.getDataset().addRow(row);
      // The new selection change fires enableActions, which refreshes the buttons; neither up nor
      // down calls it directly.
      rightTable.getSelectionModel().setSelectionInterval(_rightSelectedRow + 1, _rightSelectedRow + 1);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The panes exist from construction on, so this works at any time after the constructor; the
   * toolbar sits above the left table's scroll pane.
   */
  public void setLeftToolBar(JToolBar toolBar) {
    leftPane.add(toolBar, BorderLayout.NORTH);
  }

  public void setRightToolBar(JToolBar toolBar) {
    rightPane.add(toolBar, BorderLayout.NORTH);
  }
}
