package de.tordera.toolset.dataset;

import de.tordera.toolset.dataset.event.DatasetEvent;
import de.tordera.toolset.dataset.event.DatasetListener;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Combines several datasets into one row sequence: global rows run through each child in list
 * order, so the row count and index mapping change whenever a child is added, removed or reloaded.
 */
public class DatasetSet extends AbstractDataset {

	Vector datasetList = new Vector();

	DatasetRow lastDatasetRow = null;

	int actAmount = 1000;

	public DatasetSet(
		DatasetInfo datasetInfo,
		Hashtable datasetProps,
		Vector datasetList) {

		super(datasetInfo, datasetProps);

		// The passed Vector is kept as is, not copied, and becomes the member list; a null list
		// leaves the field null and the first list access will fail.
		this.datasetList = datasetList;

		if (datasetList != null) {
			for (int i = 0; i < datasetList.size(); i++) {
				registerListener((AbstractDataset) datasetList.elementAt(i));
			}
		}

	}

	private void registerListener(AbstractDataset abstractDataset) {
		abstractDataset.addDatasetListener(new DatasetListener() {
			public void performDatasetAction(DatasetEvent datasetEvent) {
				// -1 marks an unset row and is passed through unchanged so it never gets shifted
				// by an offset.
				int fromRow = -1;
				int toRow = -1;

				// Zeilennummern des einzelnen Datasets auf den Gesamtdatensatz umrechnen
				fromRow = datasetEvent.getFromRow();
				if (fromRow != -1) {
					// Child-local row numbers are shifted by the rows of all preceding children,
					// so listeners of the set see global positions.
					fromRow = getDatasetSetIndex((Dataset) datasetEvent.getSource(), fromRow);
				}

				toRow = datasetEvent.getToRow();
				if (toRow != -1) {
					toRow = getDatasetSetIndex((Dataset) datasetEvent.getSource(), toRow);
				}

				// Events are re-fired with this set as the source, so listeners never see the
				// child datasets directly.
				fireDatasetEvent(
					new DatasetEvent(
						DatasetSet.this,
						datasetEvent.getType(),
						fromRow,
						toRow,
						datasetEvent.getAmount()));
			}
		});
	}

	/**
	 * Walks the children in order and returns the first one whose row span contains the index; an
	 * index that is negative or past the end gives null, and empty children are skipped because
	 * their span is zero.
	 */
	private Dataset getDatasetForIndex(int index) {
		int offset = 0;

		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			if (index < offset + dataset.getNumberDatasetRows()) {
				return dataset;
			}
			offset += dataset.getNumberDatasetRows();
		}
		return null;
	}

	/**
	 * Must use the same walk as getDatasetForIndex so both agree; for example with children of 5
	 * and 3 rows, global 6 maps to the second child, local 1.
	 */
	private int getLocalDatasetIndex(int index) {
		int offset = 0;

		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			if (index < offset + dataset.getNumberDatasetRows()) {
				return index - offset;
			}
			offset += dataset.getNumberDatasetRows();
		}
		return -1;
	}

	/**
	 * If the dataset is not in the list, indexOf gives -1, the loop adds nothing and the index
	 * comes back unshifted.
	 */
	private int getDatasetSetIndex(Dataset dataset, int index) {

		int datasetIndex = datasetList.indexOf(dataset);
		int offset = 0;

		for (int i = 0; i < datasetIndex; i++) {
			offset += ((Dataset) datasetList.elementAt(i)).getNumberDatasetRows();
		}

		return offset + index;
	}

	/**
	 * Fuegt ein Dataset bei index 0 am Anfang, sonst am Ende des Datensatzes ein.
	 *
	 * @param index   0 fuer den Anfang, jeder andere Wert fuer das Ende
	 * @param dataset Das hinzuzufuegende Dataset
	 */
	public void addDataset(int index, AbstractDataset dataset) {
		debug(0, "addDataset at " + index + ": " + dataset);

		// With an empty list both branches append, so the size check only guards the insert at
		// position 0.
		if (datasetList.size() == 0) {
			datasetList.addElement(dataset);
		} else {
			if (index == 0) {
				datasetList.add(0, dataset);
			} else {
				datasetList.addElement(dataset);
			}
		}
		// Each added child gets a fresh listener; adding the same dataset twice makes its events
		// arrive twice.
		registerListener(dataset);
	}

	/**
	 * Fuegt ein Dataset am Ende des Datensatzes hinzu.
	 *
	 * @param dataset Das hinzuzufuegende Dataset.
	 */
	public void addDataset(AbstractDataset dataset) {
		debug(0, "addDataset at the end: " + dataset);

		datasetList.addElement(dataset);
		registerListener(dataset);
	}

	/**
	 * Entfernt ein Dataset vom angegebenen Index im Datensatz.
	 * Bsp:
	 * removeDataset(10);
	 *
	 * @param index Die Stelle an der das Dataset entfernt werden soll.
	 */
	public void removeDataset(int index) {
		// Removal closes the child before dropping it, so a removed dataset is not meant to be
		// reused.
		Dataset dataset = (Dataset) datasetList.elementAt(index);
		debug(0, "removeDataset at " + index + ": " + dataset);
		dataset.close();
		datasetList.removeElementAt(index);
	}

	/**
	 * Entfernt alle Datasets im Datensatz.
	 */
	public void removeDatasets() {
		debug(0, "removeDatasets");
		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			dataset.close();
		}
		datasetList.clear();
	}

	/**
	 * Entfernt das angegebene Dataset
	 *
	 * @param dataset Das Dataset, das aus dem Datensatz entfernt werden soll.
	 */
	public void removeDataset(Dataset dataset) {

		// An unknown dataset gives indexOf -1 and elementAt then throws.
		removeDataset(datasetList.indexOf(dataset));
	}

	/**
	 * Substrahiert die angegebenen Datenzeilen von den Datenzeilen der
	 * enthaltenen Datensaetze.
	 *
	 * @param rows waehlt zu substrahierende Zeilen aus
	 */
	public void subtractRows(Vector rows) {
		debug(0, "subtractRows : " + rows);

		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			dataset.subtractRows(rows);
		}
	}

	/**
	 * Laedt alle Datasets des Datensatzes.
	 */
	public void loadDataset() {

		debug(0, "loadDataset");

		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			dataset.loadDataset();
		}
	}

	/**
	 * Laedt die Datenzeile an der Stelle 'index' des Datensatzes.
	 *
	 * @param index Index der zu ladenden Zeile.
	 */
	public void loadRow(int index) {
		debug(0, "loadRow " + index);
		Dataset dataset = getDatasetForIndex(index);
		if (dataset != null) {
			dataset.loadRow(getLocalDatasetIndex(index));
		}
	}

	public void loadRows(int fromIndex, int toIndex) {
		debug(0, "loadRows " + fromIndex + " to " + toIndex);
		// Both bounds are inclusive; indexes that map to no child are skipped silently by loadRow.
		for (int i = fromIndex; i <= toIndex; i++) {
			loadRow(i);
		}
	}

	/**
	 * Liefert die Eigenschaften des Datensatzes.
	 *
	 * @return Eigenschaften des Datensatzes.
	 */
	public Hashtable getDatasetProps() {
		return datasetProps;
	}

	/**
	 * Liefert alle Datenzeilen aller enthaltenen Datasets zurueck.
	 *
	 * @return Datenzeilen aller enthaltenen Datasets.
	 */
	public Vector getDatasetRows() {
		Vector datasetRows = new Vector();
		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			datasetRows.addAll(dataset.getDatasetRows());
		}
		return datasetRows;
	}

	/**
	 * Liefert die Anzahl der Datenzeilen des Datensatzes.
	 *
	 * @return Anzahl der Datenzeilen des Datensatzes.
	 */
	public int getNumberDatasetRows() {
		int numberDatasetRows = 0;
		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			numberDatasetRows += dataset.getNumberDatasetRows();
		}
		return numberDatasetRows;
	}

	/**
	 * Liefert die Datenzeile an der Stelle 'index' des Datensatzes.
	 * Bsp:
	 * DatasetRow dr = getDatasetRow(10);
	 *
	 * @param index Index der Datenzeile.
	 */
	public DatasetRow getDatasetRow(int index) {

		Dataset dataset = getDatasetForIndex(index);
		if (dataset != null) {
			// On a miss the previous row is returned again rather than null, so callers cannot
			// tell an out-of-range index from a hit.
			lastDatasetRow = dataset.getDatasetRow(getLocalDatasetIndex(index));
		}
		return lastDatasetRow;
	}

	/**
	 * Liefert die zuletzt verwendete Datenzeile des Datensatzes.
	 * Bsp:
	 * getLastDatasetRow();
	 */
	public DatasetRow getLastDatasetRow() {
		return lastDatasetRow;
	}

	/**
	 * Liefert den Index einer Datenzeile beginnend mit x=0.
	 *
	 * @param dataRow Datenzeile deren Index zurueckgegeben werden soll.
	 * @return Index der Datenzeile dataRow.
	 */
	public int getDatasetRowIndex(DatasetRow dataRow) {
		// If no child knows the row, -1 comes back, with no children too.
		int index = -1;
		int offset = 0;
		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			// Offsets are summed here directly instead of through getDatasetSetIndex, giving the
			// same global position.
			index = dataset.getDatasetRowIndex(dataRow);
			if (index != -1) {
				index += offset;
				break;
			}
			offset += dataset.getNumberDatasetRows();
		}
		return index;
	}

	/**
	 * Prueft, ob der Datensatz die angegebene Datenzeile besitzt
	 *
	 * @param dataRow Die zu pruefende Datenzeile
	 */
	public boolean hasDatasetRow(DatasetRow dataRow) {
		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			boolean result = dataset.hasDatasetRow(dataRow);
			if (result == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sucht die Datenzeile in dem Datensatz und liefert ihren Index.
	 *
	 * @param dataRow Die zu untersuchende Datenzeile
	 */
	public int findDatasetRowIndex(DatasetRow dataRow) {
		int index = -1;
		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			index = dataset.findDatasetRowIndex(dataRow);
			if (index != -1) {
				index = getDatasetSetIndex(dataset, index);
				break;
			}
		}
		return index;
	}

	/**
	 * Erzeugt eine neue, leere Datenzeile fuer diesen Datensatz.
	 * (Die Datenzeile wird nicht zum Datensatz hinzugefuegt!)
	 */
	public DatasetRow createRow() {
		debug(0, "createRow");
		// New rows are always made and stored by the first child; an empty list throws.
		return ((Dataset) datasetList.elementAt(0)).createRow();
	}

	/**
	 * Uebernimmt die Datenzeile, die mit createRow() erzeugt wurde
	 * in den Datensatz und fuegt sie in die Datenbank ein.
	 *
	 * @param newDatasetRow Die Datenzeile die von createRow() erzeugt wurde
	 */
	public void addRow(DatasetRow newDatasetRow) throws Exception {
		debug(0, "addRow: " + newDatasetRow);
		((Dataset) datasetList.elementAt(0)).addRow(newDatasetRow);
		// Only the first child receives the row; the others are reloaded so their content reflects
		// the database change.
		for (int i = 1; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			dataset.loadDataset();
		}
	}

	/**
	 * Fuegt die Datenzeile nur in die Datenbank hinzu,
	 * der Datasets wird nicht neu geladen.
	 */
	public void addRowDatabaseOnly(DatasetRow newDatasetRow) throws Exception {
		debug(0, "addRowDatabaseOnly: " + newDatasetRow);
		((Dataset) datasetList.elementAt(0)).addRowDatabaseOnly(newDatasetRow);
	}

	/**
	 * Loescht die angegebene Datenzeile aus der Datenbasis.
	 *
	 * @param index Index der zu loeschenden Zeile.
	 */
	public void deleteRow(int index) throws Exception {
		debug(0, "deleteRow " + index);
		Dataset dataset = getDatasetForIndex(index);
		if (dataset != null) {
			dataset.deleteRow(getLocalDatasetIndex(index));
		}
	}

	/**
	 * Aktualisiert die Datenbasis mit den neuen Werten der uebergebenen Datenzeile.
	 *
	 * @param index Index der zu aktualisierenden Zeile.
	 */
	public void updateRow(int index) throws Exception {
		debug(0, "updateRow " + index);
		Dataset dataset = getDatasetForIndex(index);
		if (dataset != null) {
			dataset.updateRow(getLocalDatasetIndex(index));
		}
	}

	/**
	 * Schliesst die Verbindung zur Datenbasis des Datensatzes.
	 */
	public void close() {
		debug(0, "close");
		for (int i = 0; i < datasetList.size(); i++) {
			Dataset dataset = (Dataset) datasetList.elementAt(i);
			dataset.close();
		}
		datasetList.clear();
	}

	/** Liefert die String-Darstellung des Datasets */
	public String toString() {
		return "DatasetSet " + getDatasetInfo().getDatasetName();
	}

}
