/*
 * Holds one cell value with its column, the value before the last change and an original baseline
 * value, plus a dirty flag that callers set; setValue leaves the flag alone.
 */
package de.tordera.toolset.dataset;

public class DatasetRowColumn
{
 DatasetColumn datasetColumn = null;

 Object previousValue = null;
 Object originalValue = null;
 Object value = null;
 
 boolean dirty = false;
 
 public DatasetRowColumn(DatasetColumn column, Object _value )
 {
  datasetColumn = column;
  setValue(_value);
 }
 
 public DatasetRowColumn(DatasetColumn column)
 {
  datasetColumn = column;
 }

 public DatasetColumn getDatasetColumn() { return datasetColumn; }
 
 public void setValue(Object _value) 
 { 
  if ( originalValue == null )
  {
   originalValue = value;
  }
  previousValue = value;
  value = _value; 
 }
 
 public Object getValue() { return value; }
 public Object getOriginalValue() { return originalValue == null ? value : originalValue; }
 public Object getPreviousValue() { return previousValue; }
 
 public void setDirty(boolean flag) 
 { 
  dirty = flag; 
  if ( !flag )
  {
   originalValue = value;
  }
 }
 
 public boolean isDirty() { return dirty; }
 
 public boolean equals(DatasetRowColumn rowColumn)
 {
  return ((getDatasetColumn().getName().equals(rowColumn.getDatasetColumn().getName())
                              && getValue() != null && rowColumn.getValue() != null
                              && getValue().toString().equals(rowColumn.getValue().toString()))
                              || (getValue() == null && rowColumn.getValue() == null));
 }
 
 public DatasetRowColumn createCopy()
 {
  return new DatasetRowColumn(datasetColumn,value);
 }
  
 public String toString()
 {
  return "[ DatasetRowColumn"
         + " Column=" + datasetColumn
         + " Value=" + value
         + " dirty=" + dirty
         + " ]";
 }
};
