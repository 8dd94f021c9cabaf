/*
 * Names a dataset and, in subclasses, supplies its column names and builds it; init must run
 * before getDatasetName returns a name.
 */
package de.tordera.toolset.dataset;

import java.util.Hashtable;

public abstract class DatasetInfo
{
 String datasetName = null;
 
 public void init(String name) { datasetName = name; }
 
 public String getDatasetName() { return datasetName; }
 
 public abstract AbstractDataset createDataset(Hashtable datasetProp);
 
 public abstract String[] getSelectColumns();

};
