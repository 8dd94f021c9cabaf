/*
 * Lets a user pick a true or false filter value in a modal dialog and turns it into an SQL
 * equality condition on the column. invokeFilterDialog builds the dialog, preloads the checkbox
 * with the last accepted value, and waits until Ok or Cancel hides it. Only Ok copies the checkbox
 * state into booleanValue, which getFilterSQLCondition then reads, so the condition reflects the
 * last Ok, or false before any.
 */
package de.tordera.toolset.dataset.jdbc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * Filter on a boolean table field.<p>
 *
 */

public class DatasetBooleanColumnFilter extends DatasetColumnFilter {

  JDialog dialog=null;
  JCheckBox field=null;
  /**
   * Last value accepted with Ok; it starts false, so before any dialog the condition compares the
   * column with 0.
   */
  boolean booleanValue=false;

  /**
   * Constructor.<p>
   *
   * @param columnName the name of the column to be used for filtering.
   */

  public DatasetBooleanColumnFilter(String columnName) {
    super(columnName);
  }

  public void invokeFilterDialog(JFrame parent) {
    dialog=new JDialog(parent,"Filter",true);
    dialog.getContentPane().setLayout(new BorderLayout());
    
    Container panel=new JPanel();
    panel.setLayout(new FlowLayout());
    
    panel.add(new JLabel("Please specify Filter Value: "));
    field=new JCheckBox();
    field.setSelected(booleanValue);
    panel.add(field);
    
    dialog.getContentPane().add(panel,BorderLayout.NORTH);
    
    panel=new JPanel();
    panel.setLayout(new FlowLayout());
    
    AbstractButton okB=new JButton("Ok");
    okB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // This is the only place the value is stored, so Cancel leaves the earlier value
        // unchanged.
        booleanValue=field.isSelected();
        dialog.setVisible(false);
      }
    });
    panel.add(okB);
    
    AbstractButton cancelB=new JButton("Cancel");
    cancelB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
      }
    });
    panel.add(cancelB);
    
    dialog.getContentPane().add(panel,BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    // The dialog is modal, so this call returns only after Ok or Cancel hides it.
    dialog.show();
  }

  public String getFilterSQLCondition() {
    // Booleans are written as 1 or 0, e.g. a column named active with the box checked gives active
    // = 1; the operator held by the base class is not used here.
    return getColumnName()+" = "+(booleanValue?"1":"0");
  }
}
