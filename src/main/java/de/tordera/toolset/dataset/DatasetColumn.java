/*
 * Describes one dataset column by name and can carry a JComboBox and a DatasetComboBoxModel for
 * its values; the name is the key rows and datasets look the column up by.
 */
package de.tordera.toolset.dataset;

import de.tordera.toolset.dataset.model.DatasetComboBoxModel;

import javax.swing.JComboBox;

public class DatasetColumn
{
 String name = null;
 
 JComboBox comboBox = null;
 DatasetComboBoxModel comboBoxModel = null;
 
 public DatasetColumn(String _name)
 {
  name = _name;
 }
  
 public String getName() { return name; }
 public void setName(String _name) { name = _name; }
 
 public JComboBox getComboBox() { return comboBox; }
 public void setComboBox(JComboBox _comboBox) { comboBox = _comboBox; }
 
 public DatasetComboBoxModel getComboBoxModel() { return comboBoxModel; }
 public void setComboBoxModel(DatasetComboBoxModel _comboBoxModel) { comboBoxModel = _comboBoxModel; }
 
 public String toString()
 {
  return "[ DatasetColumn"
         + " Name=" + name
         + " comboBoxModel=" + comboBoxModel 
         + " ]";
 }
};
