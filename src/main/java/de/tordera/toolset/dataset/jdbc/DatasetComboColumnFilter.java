/*
 * Offers the rows of a separate dataset in a combo box and turns the chosen item into an SQL
 * equality condition with the value quoted as a string literal. The constructor creates that
 * dataset through the factory from a name and parameters and loads it once, and every later dialog
 * reuses it. invokeFilterDialog wraps the dataset in a fresh combo model and renderer, restores
 * the last accepted item, and waits in a modal dialog. Ok stores the selected item and Cancel
 * keeps the earlier one, and getFilterSQLCondition returns null until an item has been accepted.
 */
package de.tordera.toolset.dataset.jdbc;

import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.model.DatasetComboBoxModel;
import de.tordera.toolset.dataset.model.DatasetListRenderer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * Filter using a combo box field.<p>
 *
 */

public class DatasetComboColumnFilter extends DatasetColumnFilter {

  JDialog dialog=null;
  JComboBox field=null;
  /**
   * Item accepted by the last Ok; while it is null, getFilterSQLCondition returns null.
   */
  Object selected=null;
  AbstractDataset dataset=null;
  DatasetComboBoxModel model=null;

  /**
   * Constructor.<p>
   *
   * @param columnName the name of the column to be used for filtering.
   * @param filterDataset the dataset holding filter data to display.
   * @param params parameters used by filter dataset.
   */
  
  public DatasetComboColumnFilter(String columnName, String filterDataset, Hashtable params) {
    super(columnName);
    // The cast requires the factory to return an AbstractDataset for this name; otherwise a
    // ClassCastException ends construction.
    dataset=(AbstractDataset)DatasetFactory.Singleton().createDataset(filterDataset, params);
    // Loading happens here, so the data is fetched once per filter rather than each time the
    // dialog opens.
    dataset.loadDataset();
  }

  public void invokeFilterDialog(JFrame parent) {
    dialog=new JDialog(parent,"Filter",true);
    dialog.getContentPane().setLayout(new BorderLayout());
    
    Container panel=new JPanel();
    panel.setLayout(new FlowLayout());

    panel.add(new JLabel("Please specify Filter Value: "));

    // A new model is built for each dialog over the same already loaded dataset.
    model=new DatasetComboBoxModel(dataset);
    // The earlier choice is restored only when one exists; otherwise the new model's selection is
    // left as it starts.
    if (selected!=null)
      model.setSelectedItem(selected);
    
    field=new JComboBox(model);    
    field.setRenderer(new DatasetListRenderer(dataset));
    panel.add(field);
    
    dialog.getContentPane().add(panel,BorderLayout.NORTH);
    
    panel=new JPanel();
    panel.setLayout(new FlowLayout());
    
    AbstractButton okB=new JButton("Ok");
    okB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // If nothing is selected this stores null, which makes the filter produce no condition.
        selected=field.getSelectedItem();        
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
    // The item's toString gives the compared text, e.g. column name and an item printing O'Neil
    // give name = 'O''Neil'.
    if (selected==null) return null;
    // quotes are doubled so the value cannot end the SQL string literal
    return getColumnName()+" = '"+selected.toString().replace("'","''")+"'";
  }
}
