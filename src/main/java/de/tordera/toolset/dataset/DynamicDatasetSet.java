/*
 * Extends DatasetSet with a sliding window of child datasets that grows at either end on demand.
 * It starts with one child built from dynamicDatasetInfo. In dynamic mode, reading the first or
 * last row through getDatasetRow starts a background thread that calls switchDataset in that
 * direction. switchDataset may first drop the child at the opposite end, then derives a
 * neighbouring child through upSync or downSync, adds and loads it, and removes it again if it
 * brought no rows. The datasetSwitcherThread field acts as a busy flag: getDatasetRow starts no
 * new switch while it is set.
 */
package de.tordera.toolset.dataset;

import de.tordera.toolset.dataset.event.DatasetEvent;

import java.util.Hashtable;
import java.util.Vector;

public class DynamicDatasetSet extends DatasetSet {

	/**
	 * Template for every child this set creates; its name is also passed to the synchronizers.
	 */
	DatasetInfo dynamicDatasetInfo = null;

	DatasetSynchronizer upSync = null;
	DatasetSynchronizer downSync = null;

	/**
	 * Rows that must remain after dropping the far child, e.g. 250 total with 120 in the far child
	 * leaves 130 ≥ 100, so that child is dropped.
	 */
	int neededRows = 100;

	boolean dynamic = false;

	boolean autoSwitchUp = true;

	int prevRow = -1;

	DatasetSwitcher datasetSwitcher = null;

	Thread datasetSwitcherThread = null;

	/**
	 * Hides DatasetSet.lastDatasetRow; this copy is set only when a switch is triggered, and
	 * getLastDatasetRow below returns it.
	 */
	DatasetRow lastDatasetRow = null;

	public DynamicDatasetSet(
		DatasetInfo datasetInfo,
		DatasetInfo dynamicDatasetInfo,
		Hashtable datasetProps,
		DatasetSynchronizer upSync,
		DatasetSynchronizer downSync) {

		super(datasetInfo, datasetProps, new Vector());

		this.dynamicDatasetInfo = dynamicDatasetInfo;
		this.upSync = upSync;
		this.downSync = downSync;

		datasetSwitcher = new DatasetSwitcher();

		addDataset(0, dynamicDatasetInfo.createDataset(datasetProps));
	}

	private AbstractDataset createDataset(boolean up) {
		debug(0, "createDataset, up=" + up);
		int index = 0;
		DatasetSynchronizer sync = null;
		AbstractDataset dataset = null;

		if (up) {
			index = 0;
			sync = upSync;
		} else {
			// Needs at least one child, otherwise elementAt(-1) throws.
			index = datasetList.size() - 1;
			sync = downSync;
		}

		// An empty edge child gives the synchronizer nothing to work from, so a fresh dataset is
		// created instead.
		if (((Dataset) datasetList.elementAt(index)).getNumberDatasetRows() == 0) {
			dataset = dynamicDatasetInfo.createDataset(datasetProps);
		} else {
			dataset =
				sync.synchronizeDataset(
					(AbstractDataset) datasetList.elementAt(index),
					dynamicDatasetInfo.getDatasetName());
		}
		return dataset;
	}

	synchronized void switchDataset(boolean up) {
		debug(0, "switchDataset, up=" + up);
		Dataset dataset = null;

		if (up) {
			if (datasetList.size() > 1) {
				dataset = (Dataset) datasetList.lastElement();
				if (getNumberDatasetRows() - dataset.getNumberDatasetRows() >= neededRows) {
					removeDataset(datasetList.size() - 1);
				}
			}
			dataset = createDataset(up);

			addDataset(0, (AbstractDataset) dataset);

			// Loaded after addDataset so the registered listener already remaps its row events
			// onto set indices.
			dataset.loadDataset();

			if (dataset.getNumberDatasetRows() == 0) {
				// A child that brings no rows is discarded, and the event's up flag tells
				// listeners which end has run out.
				removeDataset(0);

				fireDatasetEvent(
					new DatasetEvent(
						this,
						DatasetEvent.DATASET_DYNAMIC_NO_DATA,
						-1,
						-1,
						-1,
						up));
			}
		} else {
			if (datasetList.size() > 1) {
				dataset = (Dataset) datasetList.firstElement();
				if (getNumberDatasetRows() - dataset.getNumberDatasetRows() >= neededRows) {
					// Removing the first child shifts every remaining set index down by its row
					// count.
					removeDataset(0);
				}
			}
			dataset = createDataset(up);

			addDataset((AbstractDataset) dataset);

			dataset.loadDataset();

			if (dataset.getNumberDatasetRows() == 0) {
				removeDataset(datasetList.size() - 1);

				fireDatasetEvent(
					new DatasetEvent(
						this,
						DatasetEvent.DATASET_DYNAMIC_NO_DATA,
						-1,
						-1,
						-1,
						up));
			}
		}
		// Clearing the thread field re-enables triggering in getDatasetRow; a synchronous call
		// through loadNextDataset clears it too, and a background switch also when it fails.
		datasetSwitcherThread = null;
	}

	public synchronized void loadDataset() {
		debug(0, "loadDataset");
		// removeDatasets closes every child before the list is rebuilt with one fresh child.
		removeDatasets();
		addDataset(0, dynamicDatasetInfo.createDataset(datasetProps));
		super.loadDataset();
	}

	/**
	 * Liefert die Datenzeile und startet im dynamischen Modus beim Erreichen
	 * der ersten oder letzten Zeile das Nachladen in einem eigenen Thread.
	 */
	public synchronized DatasetRow getDatasetRow(int index) {
		// The superclass call updates DatasetSet's own lastDatasetRow field, not the one declared
		// here.
		DatasetRow retDatasetRow = super.getDatasetRow(index);

		if (dynamic) {
			if (datasetSwitcherThread == null) {

				// Index 0 triggers an upward switch only when autoSwitchUp is set.
				if (index == 0) {
					if (autoSwitchUp) {
						lastDatasetRow = retDatasetRow;
						datasetSwitcher.setDatasetPosUp(true);
						// switchDataset is synchronized, so the new thread waits until this method
						// returns the lock.
						datasetSwitcherThread = new Thread(datasetSwitcher);
						datasetSwitcherThread.start();
					}

				} else if (index == getNumberDatasetRows() - 1) {
					lastDatasetRow = retDatasetRow;
					datasetSwitcher.setDatasetPosUp(false);
					datasetSwitcherThread = new Thread(datasetSwitcher);
					datasetSwitcherThread.start();
				}
			}
		}
		return retDatasetRow;
	}

	public DatasetRow getLastDatasetRow() {
		return lastDatasetRow;
	}

	public void loadNextDataset(boolean up) {
		debug(0, "loadNextDataset, toTheTop=" + up);
		// Runs on the caller's thread and blocks until the switch is done.
		switchDataset(up);
	}

	public void setNeededRows(int neededRows) {
		this.neededRows = neededRows;
	}

	public int getNeededRows() {
		return neededRows;
	}

	public void setDynamic(boolean dynamic) {
		debug(0, "setDynamic " + dynamic);
		this.dynamic = dynamic;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setAutoSwitchUp(boolean autoSwitchUp) {
		debug(0, "setAutoSwitchUp " + autoSwitchUp);
		this.autoSwitchUp = autoSwitchUp;
	}

	public boolean isAutoSwitchUp() {
		return autoSwitchUp;
	}

	/** Liefert die String-Darstellung des Datasets */
	public String toString() {
		return "DynamicDatasetSet " + getDatasetInfo().getDatasetName();
	}

	/**
	 * The direction is stored in one shared instance before each start; this is guarded by the
	 * thread field check in getDatasetRow. Switches, loads and row reads hold the set's lock, so
	 * the child list never changes under a read.
	 */
	class DatasetSwitcher implements Runnable {

		/**
		 * Written by getDatasetRow just before each thread start.
		 */
		boolean up;

		void setDatasetPosUp(boolean up) {
			this.up = up;
		}

		public void run() {
			try {
				switchDataset(up);
			} finally {
				// Cleared even when the switch throws, so later reads can trigger again.
				datasetSwitcherThread = null;
			}
		}
	}

}
