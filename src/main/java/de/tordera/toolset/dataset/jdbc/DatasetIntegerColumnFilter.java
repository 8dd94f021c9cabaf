/*
 * Lets a user choose a comparison operator and a whole number in a modal dialog and joins them
 * into an SQL condition such as id >= 5. The operator is held by the base class and starts as =,
 * while the number is held in value and starts at 0. Both dialog fields are filled from them when
 * the dialog opens. Ok copies the operator and number back and disposes the dialog, and Cancel
 * only disposes it, so the earlier pair stays. getFilterSQLCondition returns a condition even
 * before any dialog has been shown.
 */
package de.tordera.toolset.dataset.jdbc;

import de.tordera.toolset.swing.field.WholeNumberField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * Filter on a whole number field (i.e. id field).<p>
 *
 */

public class DatasetIntegerColumnFilter extends DatasetColumnFilter {

  /**
   * Operators offered in the combo box; the first one is the default set by the constructor.
   */
  final static String [] OPER={"=","<",">","<=",">=","!="};

  JDialog dialog=null;
  WholeNumberField field=null;
  JComboBox operBox=null;
  /**
   * Last number accepted with Ok; it starts at 0, so an untouched filter yields a condition such
   * as id = 0.
   */
  int value=0;

  /**
   * Constructor.<p>
   *
   * @param columnName the name of the column to be used for filtering.
   */
  
  public DatasetIntegerColumnFilter(String columnName) {
    super(columnName);
    setOperator(OPER[0]);
  }

  public void invokeFilterDialog(JFrame parent) {
    dialog=new JDialog(parent,"Filter",true);
    dialog.getContentPane().setLayout(new BorderLayout());
    
    Container panel=new JPanel();
    panel.setLayout(new FlowLayout());
    
    panel.add(new JLabel("Please specify Filter Value: "));
    operBox=new JComboBox(OPER);
    // The box opens on the operator stored in the base class, which is the last one accepted or
    // the default.
    operBox.setSelectedItem(getOperator());
    panel.add(operBox);
    field=new WholeNumberField(value,5,false);
    panel.add(field);
    
    dialog.getContentPane().add(panel,BorderLayout.NORTH);
    
    panel=new JPanel();
    panel.setLayout(new FlowLayout());
    
    AbstractButton okB=new JButton("Ok");
    okB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Operator and number are both taken from this dialog only on Ok, so a cancelled dialog
        // changes neither.
        setOperator((String)operBox.getSelectedItem());
        value=field.getValue();
        dialog.dispose();
      }
    });
    panel.add(okB);
    
    AbstractButton cancelB=new JButton("Cancel");
    cancelB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.dispose();
      }
    });
    panel.add(cancelB);
    
    dialog.getContentPane().add(panel,BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(parent);    
    // The dialog is modal, so this call returns only after Ok or Cancel disposes it.
    dialog.show();
  }

  public String getFilterSQLCondition() {
    // The int is appended as plain digits without quotes, e.g. column id, operator < and value 12
    // give id < 12.
    return getColumnName()+" "+getOperator()+" "+value;
  }
}
