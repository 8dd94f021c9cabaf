/*
 * Declares what a dataset offers: loading all rows or a range, reading rows and columns by index
 * or name, creating, adding, deleting and updating rows, removing a set of rows, and closing.
 * AbstractDataset supplies the column lookups, properties and close, and leaves the rest to its
 * subclasses.
 */
package de.tordera.toolset.dataset;

import java.util.Hashtable;
import java.util.Vector;

public interface Dataset
{
 // Dataset management
 public void loadDataset();
 public void loadRow(int row);
 public void loadRows(int from, int to);
 public Hashtable getDatasetProps();
 
 // Dataset query
 public Vector getDatasetRows();
 public int getNumberDatasetRows();
 public DatasetRow getDatasetRow(int index);
 public DatasetRow getLastDatasetRow();
 public int getDatasetRowIndex(DatasetRow row);
 public boolean hasDatasetRow(DatasetRow row);
 public int findDatasetRowIndex(DatasetRow row); 
 public Vector getDatasetColumns();
 public int getNumberDatasetColumns();
 public DatasetColumn getDatasetColumn(int index);
 public DatasetColumn getDatasetColumn(String name);
 
 // Dataset manipulation
 public DatasetRow createRow();
 public void addRow(DatasetRow row)
    throws Exception;
 public void addRowDatabaseOnly(DatasetRow row)
        throws Exception;
 public void deleteRow(int index)
    throws Exception;
 public void updateRow(int index) 
    throws Exception;
 
 public void subtractRows(Vector rows);
 
 public void close();
};
