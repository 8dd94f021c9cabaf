/*
 * Base for datasets built from a DatasetInfo: the constructor turns the info's select column names
 * into DatasetColumn objects, kept both in order and by name, while loading, row access and row
 * changes are left to subclasses. Listeners registered here receive DatasetEvents through
 * fireDatasetEvent. Debug messages, tagged with the dataset name, go to the factory's debug queue
 * when one exists. The start-after and stop-before rows are only stored and logged at this level.
 */
package de.tordera.toolset.dataset;

import de.tordera.toolset.dataset.event.DatasetEvent;
import de.tordera.toolset.dataset.event.DatasetListener;
import de.tordera.toolset.log.LogValue;
import de.tordera.toolset.queue.SimpleQueue;

import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractDataset
implements Dataset
{
 DatasetInfo datasetInfo = null;
 Hashtable datasetProps = null;
 
 Vector datasetColumnsByIndex = new Vector();
 /**
  * Maps each column name to the same object as in datasetColumnsByIndex; if a name repeats, the
  * Vector keeps both entries and the map only the last.
  */
 Hashtable datasetColumnsByName = new Hashtable();

 Vector listeners = new Vector();
 
 DatasetRow startAfterRow = null;
 DatasetRow stopBeforeRow = null;

 public AbstractDataset(DatasetInfo _datasetInfo, Hashtable _datasetProps)
 {
  // The info must be assigned before the first debug call, because debug uses toString, which
  // reads the dataset name from it.
  datasetInfo = _datasetInfo;
  datasetProps = _datasetProps;

  debug(0,"Creating");

  String [] colNames = datasetInfo.getSelectColumns();
   
  for (int i = 0; i < colNames.length; i++)
  {
   DatasetColumn c = new DatasetColumn(colNames[i]);
   datasetColumnsByIndex.addElement(c);
   datasetColumnsByName.put(c.getName(),c);
  } 
 }
  
 public DatasetInfo getDatasetInfo() { return datasetInfo; }
 public Hashtable getDatasetProps() { return datasetProps; }

 public abstract void subtractRows(Vector v);
 public abstract void loadDataset();
 public abstract void loadRow(int index);
 public abstract void loadRows(int fromIndex, int toIndex);

 public abstract Vector getDatasetRows();
 public abstract int getNumberDatasetRows();
 public abstract DatasetRow getDatasetRow(int index);
 public abstract DatasetRow getLastDatasetRow();
 
 public abstract int getDatasetRowIndex(DatasetRow row);
 public abstract boolean hasDatasetRow(DatasetRow row);
 public abstract int findDatasetRowIndex(DatasetRow row);

 public Vector getDatasetColumns() { return datasetColumnsByIndex; }
 public int getNumberDatasetColumns() { return datasetColumnsByIndex.size(); }
 public Hashtable getDatasetColumnsByName() { return datasetColumnsByName; }
 public DatasetColumn getDatasetColumn(int index) { return (DatasetColumn) datasetColumnsByIndex.elementAt(index); }
 public DatasetColumn getDatasetColumn(String columnName) { return (DatasetColumn) datasetColumnsByName.get(columnName); }

 public abstract DatasetRow createRow();
 public abstract void addRow(DatasetRow row)
 throws Exception;
 
 public abstract void addRowDatabaseOnly(DatasetRow row)
 throws Exception;
 
 public abstract void deleteRow(int rowIndex)
 throws Exception;
 
 public abstract void updateRow(int rowIndex) 
 throws Exception;
 
 /**
  * Empties the column indexes and drops the properties, but keeps the listeners and the start and
  * stop rows.
  */
 public void close()
 {
  datasetColumnsByIndex.clear();
  datasetColumnsByName.clear();
  datasetProps = null;
  
  debug(0,"Closing");
 }

 public void setStartAfterRow(DatasetRow row)
 {
  startAfterRow = row;
  debug(0,"setStartAfterRow: "+startAfterRow);
 }

 public DatasetRow getStartAfterRow() { return startAfterRow; }

 public void setStopBeforeRow(DatasetRow row)
 {
  stopBeforeRow = row;
  debug(0,"setStopBeforeRow: "+stopBeforeRow);
 }

 public DatasetRow getStopBeforeRow() { return stopBeforeRow; }

 public void addDatasetListener(DatasetListener l) { listeners.addElement(l); }
 public void removeDatasetListener(DatasetListener l) { listeners.removeElement(l); }
 public void removeAllDatasetListeners() { listeners.clear(); }

 protected void fireDatasetEvent(DatasetEvent event)
 {
  // Calls listeners in the order they were added, one after another, before returning.
  for (int i = 0 ; i < listeners.size(); i++)
  {
   ((DatasetListener) listeners.elementAt(i)).performDatasetAction(event);
  }
 }

 public void debug(int line, String msg)
 {
  // With no debug log set on the factory the queue is null and the message is dropped.
  SimpleQueue debugQueue = DatasetFactory.Singleton().getDebugQueue();

  if ( debugQueue != null )
  {
   debugQueue.putObject( new LogValue(toString(), line, msg));
  }
 }

 public String toString() { return datasetInfo.getDatasetName(); }
};
