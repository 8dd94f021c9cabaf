/*
 * Holds one row as DatasetRowColumn objects, indexed both by position and by column name, with
 * row-level dirty tracking, comparison and copying built on the per-column methods.
 */
package de.tordera.toolset.dataset;

import java.util.Hashtable;
import java.util.Vector;

public class DatasetRow
{
 Vector datasetRowColumnsByIndex = new Vector();
 Hashtable datasetRowColumnsByName = new Hashtable();
 
 /**
  * Each column's DatasetColumn must be set, since its name is the key; a repeated name keeps both
  * entries by position but only the last by name.
  */
 public DatasetRow(Vector v)
 {
  for (int i = 0; i < v.size(); i++)
  {
   DatasetRowColumn rowColumn = (DatasetRowColumn) v.elementAt(i);
   datasetRowColumnsByIndex.addElement(rowColumn);
   datasetRowColumnsByName.put(rowColumn.getDatasetColumn().getName(),rowColumn);
  }
 }
  
 public int getNumberColumns() { return datasetRowColumnsByIndex.size(); }
 public DatasetRowColumn getDatasetRowColumn(int index) { return (DatasetRowColumn) datasetRowColumnsByIndex.elementAt(index); }
 public DatasetRowColumn getDatasetRowColumn(String columnName) { return (DatasetRowColumn) datasetRowColumnsByName.get(columnName); }
 
 public void addDatasetRowColumn(DatasetRowColumn rowColumn) 
 { 
  datasetRowColumnsByIndex.addElement(rowColumn);
  datasetRowColumnsByName.put(rowColumn.getDatasetColumn().getName(), rowColumn);
 }
 
 public void removeDatasetRowColumn(String columnName)
 {
  DatasetRowColumn rowColumn = getDatasetRowColumn(columnName);
  datasetRowColumnsByIndex.removeElement(rowColumn);
  datasetRowColumnsByName.remove(rowColumn.getDatasetColumn().getName());
 }
 
 public boolean isDirty()
 {
  for (int i = 0; i < datasetRowColumnsByIndex.size(); i++) 
  {
   if (((DatasetRowColumn) datasetRowColumnsByIndex.elementAt(i)).isDirty())
   {
    return true;
   }
  }
  return false;
 }

 public void clearDirty()
 {
  for (int i = 0; i < datasetRowColumnsByIndex.size(); i++) 
  {
   ((DatasetRowColumn) datasetRowColumnsByIndex.elementAt(i)).setDirty(false);
  }
 }
 
 /**
  * Only the columns of this row are looked up in the other, so extra columns there are ignored:
  * {id=1} equals {id=1, name=x}, but not the reverse, and an empty row matches any row.
  */
 public boolean equals(DatasetRow row)
 {
  for (int j = 0; j < datasetRowColumnsByIndex.size(); j++)
  {
   DatasetRowColumn thisRowCol = (DatasetRowColumn) datasetRowColumnsByIndex.elementAt(j);
   DatasetRowColumn thatRowCol = row.getDatasetRowColumn(thisRowCol.getDatasetColumn().getName());
   if ( thatRowCol != null ) 
   {
    if (! thisRowCol.equals(thatRowCol)) return false;
   }
   else
   {
    return false;
   }
  }
  return true;
 }
 
 public DatasetRow createCopy()
 {
  Vector v = new Vector();
  for (int j = 0; j < datasetRowColumnsByIndex.size(); j++)
  {
   v.addElement(((DatasetRowColumn) datasetRowColumnsByIndex.elementAt(j)).createCopy());
  }
  return new DatasetRow(v);
 }
  
 public String toString()
 {
  return "[ DatasetRow"
         + " columns=" + datasetRowColumnsByIndex
         + " ]";
 }
 
 public void finalize()
 {
  datasetRowColumnsByIndex.clear();
  datasetRowColumnsByName.clear();
 }
 
};
