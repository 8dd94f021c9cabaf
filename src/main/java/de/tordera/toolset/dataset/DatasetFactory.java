/*
 * Shared factory, reached through Singleton, that creates datasets and holds common settings.
 * createDataset loads the DatasetInfo class named by infoClassname, instantiates and names it, and
 * lets it build the dataset. setDebugLog installs the queue that AbstractDataset.debug writes to.
 */
package de.tordera.toolset.dataset;

import de.tordera.toolset.log.Log;
import de.tordera.toolset.log.LogValue;
import de.tordera.toolset.prop.StructuredProperties;
import de.tordera.toolset.queue.SimpleQueue;

import java.util.Hashtable;
import java.util.Vector;

public class DatasetFactory
{
 private static DatasetFactory instance = null;
 
 StructuredProperties structProp = null;
 String infoClassname = "de.tordera.toolset.dataset.jdbc.JDBCDatasetInfo";
 Class datasetInfoClass = null;
 Log debugLog = null;
 SimpleQueue debugQueue = null;
 
 private DatasetFactory()
 {
  
 }
 
 public static DatasetFactory Singleton()
 {
  if ( instance == null )
  {
   instance = new DatasetFactory();
  }
  
  return instance;
 }
 
 public void setStructuredProperties(StructuredProperties _structProp) { structProp = _structProp; }
 public StructuredProperties getStructuredProperties() { return structProp; }

 public void setInfoClassname(String classname) 
 { 
  infoClassname = classname; 
  // Clears the cached class so the next createDataset loads the newly named one.
  datasetInfoClass = null;
 }
 
 public void setDebugLog(Log _debugLog)
 {
  // Any existing queue is stopped first, so a null log leaves no queue and debug messages are
  // dropped.
  if ( debugQueue != null )
  {
   debugQueue.stop();
   debugQueue = null;
  }
  
  debugLog = _debugLog;
  
  if ( debugLog != null && debugQueue == null )
  {
   debugQueue = new SimpleQueue()
                {
                 public boolean processObject(Object obj)
                 {
                  debugLog.logMessage((LogValue) obj);
                  return true;
                 }
   };
  }
 }
 
 public SimpleQueue getDebugQueue() 
 { 
  return debugQueue; 
 }
 
 public DatasetRow createRow(String colNames[])
 {
  // Builds a detached row of new DatasetColumn objects with null values, such as the one-column
  // probe row in DatasetReloader.
  Vector v = new Vector();
  for (int i = 0; i < colNames.length; i++) 
  {
   v.addElement( new DatasetRowColumn( new DatasetColumn(colNames[i]) ));
  }
  return new DatasetRow( v );
 }
 
 public Dataset createDataset(String name, Hashtable datasetProp)
 {
  // The class is resolved once per setInfoClassname and cached.
  if ( datasetInfoClass == null )
  {
   try { datasetInfoClass = Class.forName(infoClassname); }
   catch ( Exception e ) { e.printStackTrace(); System.exit(-1); }
  }
  
  DatasetInfo info = null;
  
  try
  {
   // Needs a no-argument constructor; any failure to load, create or init the info ends the
   // process with status -1.
   info = (DatasetInfo) datasetInfoClass.newInstance();
   info.init(name);
  }
  catch ( Exception e ) { e.printStackTrace(); System.exit(-1); }
 
  return info.createDataset(datasetProp);
 }
};
