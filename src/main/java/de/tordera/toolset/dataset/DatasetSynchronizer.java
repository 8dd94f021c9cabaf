/*
 * Contract for deriving a new dataset from an existing one and a dataset name.
 */
package de.tordera.toolset.dataset;

public interface DatasetSynchronizer {

	public AbstractDataset synchronizeDataset(AbstractDataset datasetToSynchronize, String datasetName);
	
}
