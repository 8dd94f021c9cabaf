package de.tordera.toolset.dataset.jdbc;

import de.tordera.toolset.prop.ParSub;
import de.tordera.toolset.swing.field.DateField;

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
 * Filter on a date field.<p>
 *
 */

public class DatasetDateColumnFilter extends DatasetColumnFilter {

  /**
   * Offered operators; the first one is the default set in the constructor.
   */
  final static String [] OPER={"=","<",">","<=",">=","!="};

  JDialog dialog=null;
  DateField field=null;
  JComboBox operBox=null;
  String value=null;
  String dateConverter=null;

  /**
   * Constructor.<p>
   *
   * @param columnName the name of the column to be used for filtering.
   * @param dateConverter the conversion string for converting an Date object
   * into a data string to be used for jdbc queries.
   */
  
  public DatasetDateColumnFilter(String columnName,String dateConverter) {
    super(columnName);
    this.dateConverter=dateConverter;
    // Ensures getOperator() is never null before the dialog is first used.
    setOperator(OPER[0]);
  }

  public void invokeFilterDialog(JFrame parent) {
    dialog=new JDialog(parent,"Filter",true);
    dialog.getContentPane().setLayout(new BorderLayout());
    
    Container panel=new JPanel();
    panel.setLayout(new FlowLayout());
    
    panel.add(new JLabel("Please specify Filter Value: "));
    operBox=new JComboBox(OPER);
    operBox.setSelectedItem(getOperator());
    panel.add(operBox);
    
    field=new DateField(value);
    panel.add(field);
    
    dialog.getContentPane().add(panel,BorderLayout.NORTH);
    
    panel=new JPanel();
    panel.setLayout(new FlowLayout());
    
    AbstractButton okB=new JButton("Ok");
    okB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setOperator((String)operBox.getSelectedItem());
        // Value and operator are stored together only on Ok, so Cancel keeps the previous pair.
        value=field.getText();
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
    dialog.show();
  }

  public String getFilterSQLCondition() {
    // Without a confirmed date or a converter there is no condition, and null is returned.
    if (value==null||dateConverter==null) return null;
    // quotes are doubled so the value cannot end the SQL string literal
    return getColumnName()+" "+getOperator()+" "+ParSub.substitute(dateConverter,value.replace("'","''"));
  }
}
