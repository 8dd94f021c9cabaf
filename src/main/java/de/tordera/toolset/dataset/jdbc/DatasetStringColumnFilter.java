/*
 * Lets a user type text in a modal dialog and turns it into an SQL LIKE condition on the column.
 * The text field opens with the last accepted text. Ok stores the field's content in likeValue and
 * disposes the dialog, while Cancel only disposes it. getFilterSQLCondition returns null until Ok
 * has been pressed once, and otherwise quotes the stored text.
 */
package de.tordera.toolset.dataset.jdbc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *
 * Filter with a string field.<p>
 *
 */

public class DatasetStringColumnFilter extends DatasetColumnFilter {

  JDialog dialog=null;
  JTextField field=null;
  /**
   * Null until the first Ok; an empty text accepted with Ok is kept and gives a LIKE '' condition.
   */
  String likeValue=null;

  /**
   * Constructor.<p>
   *
   * @param columnName the name of the column to be used for filtering.
   */
  
  public DatasetStringColumnFilter(String columnName) {
    super(columnName);
  }

  public void invokeFilterDialog(JFrame parent) {
    dialog=new JDialog(parent,"Filter",true);
    dialog.getContentPane().setLayout(new BorderLayout());
    
    Container panel=new JPanel();
    panel.setLayout(new FlowLayout());
    
    panel.add(new JLabel("Please specify Filter Value: "));
    field=new JTextField(20);
    // The field is preloaded only if a value was accepted before.
    if (likeValue!=null) field.setText(likeValue);
    panel.add(field);
    
    dialog.getContentPane().add(panel,BorderLayout.NORTH);
    
    panel=new JPanel();
    panel.setLayout(new FlowLayout());
    
    AbstractButton okB=new JButton("Ok");
    okB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Text is stored as typed, so any % or _ in it act as LIKE wildcards.
        likeValue=field.getText();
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
    // For example, column title and the text Bob's% give title LIKE 'Bob''s%'.
    if (likeValue==null) return null;
    // quotes are doubled so the value cannot end the SQL string literal
    return getColumnName()+" LIKE '"+likeValue.replace("'","''")+"'";
  }
}
