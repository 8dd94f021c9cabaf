/*
 * Shared registry mapping column names to sets of DatasetReloaders, so a value change in a column
 * reaches every reloader registered for it.
 */
package de.tordera.toolset.dataset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class DatasetReloadRegistry 
{
 private static DatasetReloadRegistry instance = null;
 
 HashMap columnMap = new HashMap();
 
 private DatasetReloadRegistry() {} 
 
 public static DatasetReloadRegistry getInstance()
 {
  if ( instance == null )
  {
   instance = new DatasetReloadRegistry();
  }
  
  return instance;
 }
 
 public void addDatasetReloader(String columnName, DatasetReloader reloader)
 {
  HashSet reloaderSet = (HashSet) columnMap.get( columnName );
  
  if ( reloaderSet == null )
  {
   reloaderSet = new HashSet();
  }
  
  reloaderSet.add( reloader );
  // Putting the set back is what stores a newly created set. A reloader added twice for one name
  // is kept once.
  columnMap.put( columnName, reloaderSet );
 }
 
 public void removeDatasetReloader(String columnName, DatasetReloader reloader)
 {
  HashSet reloaderSet = (HashSet) columnMap.get( columnName );
  if (  reloaderSet != null )
  {
   reloaderSet.remove( reloader );
   
   // Empty sets are removed, so the map only holds names that still have reloaders.
   if ( reloaderSet.size() == 0 )
   {
    columnMap.remove( columnName );
   }
  }
 }
 
 public void valueChanged( String columnName, Object value )
 {
  HashSet reloaderSet = (HashSet) columnMap.get( columnName );
  if ( reloaderSet != null )
  {
   // HashSet order is unspecified, so reloaders run in no fixed order, and their results are
   // ignored.
   Iterator it = reloaderSet.iterator();
   while( it.hasNext() )
   {
    DatasetReloader reloader = (DatasetReloader) it.next();
    reloader.reloadOnValueChange( value ); 
   }
  }
  return;
 }
}
