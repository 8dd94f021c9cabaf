package de.tordera.toolset.dataset.prop;

import de.tordera.toolset.collection.SortedDupsCollection;
import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.dataset.DatasetRowColumn;
import de.tordera.toolset.dataset.event.DatasetEvent;

import java.util.Hashtable;
import java.util.Collection;
import java.util.TreeSet;
import java.util.Vector;

public class PropertyDataset extends AbstractDataset
{
	/**
	 * Holds the visible rows; subtractRows may swap it for the backup, so never cache this
	 * reference.
	 */
	Vector datasetRows = new Vector();
	/**
	 * Full row set kept while a subtraction is active; null means no subtraction is in effect.
	 */
	Vector backupDatasetRows = null;

	DatasetRow lastDatasetRow = null;

	public PropertyDataset(PropertyDatasetInfo datasetInfo, Hashtable hashtableParameters)
	{
		super(datasetInfo, hashtableParameters);
	}

	private void sort()
	{
		// Column names whose values are concatenated into the sort key.
		String[] order = ((PropertyDatasetInfo)getDatasetInfo()).getSelectOrder();
		if(order != null && order.length > 0)
		{
			// Rows with identical order values are all kept, in load order.
			Collection rowsSorted = new SortedDupsCollection(new TreeSet());
			int i;
			for(i=0; i<datasetRows.size(); ++i)
			{
				DatasetRow datasetRow = (DatasetRow)datasetRows.elementAt(i);
				int j;
				StringBuffer key = new StringBuffer();
			
				// append column contents
				for(j=0; j<order.length; ++j)
					key.append(datasetRow.getDatasetRowColumn(order[j]).getValue().toString());
			
				rowsSorted.add(new RowSorter(key.toString(), datasetRow));
			}
		
			// copy sorted rows back
			datasetRows.clear();
			RowSorter[] sortedRows = (RowSorter[])rowsSorted.toArray(new RowSorter[rowsSorted.size()]);
			for(i=0; i<sortedRows.length; ++i)
				datasetRows.addElement(sortedRows[i].getDatasetRow());
		}
	}

	/**
	 * Passing null restores the unsubtracted rows; each non-null call subtracts from the original
	 * backup, not from the previous result.
	 */
	public void subtractRows(Vector datasetRowsSubtracting)
	{
		if(datasetRowsSubtracting != null)
		{
			// make backup of current dataset rows if not already done before
			if(backupDatasetRows == null)
				backupDatasetRows = (Vector)datasetRows.clone();
	
			// Rebuilding from the backup makes repeated subtractions non-cumulative.
			datasetRows.clear();
	
			for(int i=0; i<backupDatasetRows.size(); ++i)
			{
				boolean found = false;
				DatasetRow datasetRow = (DatasetRow)backupDatasetRows.elementAt(i);
	
				for(int j=0; j<datasetRowsSubtracting.size(); ++j)
				{
					DatasetRow datasetRowSubtracting = (DatasetRow)datasetRowsSubtracting.elementAt(j);
					// Matches by equals, so DatasetRow's equality decides which rows drop out.
					if(datasetRow.equals(datasetRowSubtracting))
					{
						found = true;
						break;
					}
				}
	
				if(!found)
					datasetRows.addElement(datasetRow);
			}
		}
		else if(backupDatasetRows != null)
		{
			// restore the backup and release it, so it is not cleared by a later subtraction
			datasetRows = backupDatasetRows;
			backupDatasetRows = null;
		}
		// rows added during a subtraction stand at the end of the backup
		sort();

		// fire event to notify that load (and therefore drop) is finished
		fireDatasetEvent(new DatasetEvent(this, DatasetEvent.DATASET_CHANGED, -1, -1, -1));
	}

	public void loadDataset()
	{
		PropertyDatasetInfo datasetInfo = (PropertyDatasetInfo)getDatasetInfo();

		datasetRows.clear();
		// a reload ends a subtraction; its backup would bring back the old rows
		backupDatasetRows = null;

		int numberRows = datasetInfo.getNumberRows();

		// fire load start event
		fireDatasetEvent(new DatasetEvent(this, DatasetEvent.DATASET_LOAD_BEGIN, -1, -1, numberRows));

		int nRow;
		for(nRow=0; nRow<numberRows; ++nRow)
		{
			// create dataset row
			DatasetRow datasetRow = createRow();

			int nColumn;
			for(nColumn=0; nColumn<datasetRow.getNumberColumns(); ++nColumn)
			{
				DatasetRowColumn datasetRowColumn = datasetRow.getDatasetRowColumn(nColumn);

				// get corresponding value from property
				String value = datasetInfo.getRowValue(nRow, datasetRowColumn.getDatasetColumn().getName());

				datasetRowColumn.setValue(value);
			}

			// append the row to the dataset table
			datasetRows.addElement(datasetRow);

			// fire row loaded event
			fireDatasetEvent(new DatasetEvent(this, DatasetEvent.DATASET_LOAD_PROGRESS, -1, -1, nRow));
		}

		// Sorting happens after all rows load, so row-loaded events report load order, not final
		// position.
		sort();

		// fire datasetRows changed event
		fireDatasetEvent(new DatasetEvent(this, DatasetEvent.DATASET_LOAD_END, -1, -1, -1));

		// fire load finish event
		fireDatasetEvent(new DatasetEvent(this, DatasetEvent.DATASET_CHANGED, -1, -1, -1));
	}

	/**
	 * Rows are already in memory; this only fires event type 1 for listeners.
	 */
	public void loadRow(int nDatasetRowIndex)
	{
		// simulate loading row
		fireDatasetEvent(new DatasetEvent(this, DatasetEvent.ROW_CHANGED, nDatasetRowIndex, nDatasetRowIndex, -1));
	}

	public void loadRows(int nDatasetRowIndexFrom, int nDatasetRowIndexTo)
	{
		int nRow;

		// Both bounds are inclusive.
		for(nRow=nDatasetRowIndexFrom; nRow<=nDatasetRowIndexTo; ++nRow)
			loadRow(nRow);
	}

	public Vector getDatasetRows()
	{
		return datasetRows;
	}

	public int getNumberDatasetRows()
	{
		return datasetRows.size();
	}

	public DatasetRow getDatasetRow(int nRow)
	{
		DatasetRow datasetRow = (DatasetRow)datasetRows.elementAt(nRow);
		return datasetRow;
	}

	public DatasetRow getLastDatasetRow()
	{
		return lastDatasetRow;
	}

	//
	// row edit methods
	//

	public int getDatasetRowIndex(DatasetRow datasetRow)
	{
		// indexOf uses equals, so this and findDatasetRowIndex give the same result.
		return datasetRows.indexOf(datasetRow);
	}

	public boolean hasDatasetRow(DatasetRow datasetRow)
	{
		return getDatasetRowIndex(datasetRow) != -1;
	}

	public int findDatasetRowIndex(DatasetRow datasetRow)
	{
		int nDatasetRowIndex = -1;

		int nDatasetRow;
		for(nDatasetRow=0; nDatasetRow<datasetRows.size(); ++nDatasetRow)
		{
			DatasetRow datasetRowInList = (DatasetRow)datasetRows.elementAt(nDatasetRow);

			if(datasetRow.equals(datasetRowInList))
			{
				nDatasetRowIndex = nDatasetRow;
				break;
			}
		}

		return nDatasetRowIndex;
	}

	public DatasetRow createRow()
	{
		Vector cells = new Vector();

		int nColumn;
		for(nColumn=0; nColumn<getNumberDatasetColumns(); ++nColumn)
		{
			// create dataset row column
			DatasetRowColumn datasetRowColumn = new DatasetRowColumn(getDatasetColumn(nColumn));

			cells.addElement(datasetRowColumn);
		}

		DatasetRow datasetRow = new DatasetRow(cells);

		return datasetRow;
	}

	/**
	 * Sorting after insert means the new row's index is not the last one.
	 */
	public void addRow(DatasetRow newDatasetRow)
	  throws Exception
	{
		datasetRows.addElement(newDatasetRow);
		// the backup of a subtraction keeps the row too
		if(backupDatasetRows != null)
			backupDatasetRows.addElement(newDatasetRow);

		// sort dataset
		sort();
	
		// fire event notifying that dataset has changed
		fireDatasetEvent(new DatasetEvent(this, DatasetEvent.DATASET_LOAD_END, -1, -1, -1));

		// fire load finish event
		fireDatasetEvent(new DatasetEvent(this, DatasetEvent.DATASET_CHANGED, -1, -1, -1));
	}

	public void addRowDatabaseOnly(DatasetRow newDatasetRow)
	  throws Exception
	{
		addRow(newDatasetRow);
	}

	public void deleteRow(int nDatasetRowIndex)
	  throws Exception
	{
		// Fires type 21 for the removed index only; no resort is needed since order is kept.
		if(backupDatasetRows != null)
			backupDatasetRows.removeElement(datasetRows.elementAt(nDatasetRowIndex));
		datasetRows.removeElementAt(nDatasetRowIndex);

		// fire event notifying that dataset has changed
		fireDatasetEvent(new DatasetEvent(this, DatasetEvent.ROW_DELETED, nDatasetRowIndex, nDatasetRowIndex, -1));
	}

	/**
	 * Rows hold values directly, so there is nothing to write back.
	 */
	public void updateRow(int nDatasetRowIndex)
	  throws Exception
	{
	}

	class RowSorter implements Comparable
	{
		String value = null;
		DatasetRow datasetRow = null;

		RowSorter(String value, DatasetRow datasetRow)
		{
			this.value = value;
			this.datasetRow = datasetRow;
		}

		String getValue() { return value; }
		DatasetRow getDatasetRow() { return datasetRow; }

		public int compareTo(Object o)
		{
			// Compares keys as strings, so numeric values sort lexically, e.g. "10" before "9".
			return value.compareTo(((RowSorter)o).getValue());
		}
	}
}
