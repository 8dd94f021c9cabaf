/*
 * Reloads one dataset, either on demand or when a value change matches a row in it.
 */
package de.tordera.toolset.dataset;

public class DatasetReloader 
{
 String columnName = null;
 
 AbstractDataset dataset = null;
 
 public DatasetReloader(String _columnName, AbstractDataset _dataset )
 {
  columnName = _columnName;
  dataset = _dataset;
 }
 
 public DatasetReloader( AbstractDataset _dataset )
 {
  // With no column name, every value change reloads.
  this( null, _dataset );
 }
 
 public String getColumnName() { return columnName; }
 public String getDatasetName() { return dataset.getDatasetInfo().getDatasetName(); }
 
 public void reload()
 {
  dataset.loadDataset();
 }
 
 public boolean reloadOnValueChange( Object value )
 {
  boolean result = false;

  // Without a column name any value change reloads, and the result is true.
  if ( columnName == null )
  {
   dataset.loadDataset();
   return true;
  }

  // A one-column probe row carrying the new value: for column "id" and value 7, the dataset
  // reloads only if findDatasetRowIndex returns something other than -1.
  DatasetRow row = DatasetFactory.Singleton().createRow( new String[] { columnName });
  row.getDatasetRowColumn( columnName ).setValue( value );
  
  if ( dataset.findDatasetRowIndex( row ) != -1 ) 
  { 
   dataset.loadDataset();
   result = true;
  }
  
  return result;
 }
}
