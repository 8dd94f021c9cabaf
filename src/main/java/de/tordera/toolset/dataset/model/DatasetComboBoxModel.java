package de.tordera.toolset.dataset.model;

import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.Dataset;
import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.dataset.event.DatasetEvent;
import de.tordera.toolset.dataset.event.DatasetListener;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combobox model for sql-statements that will provide selectable string entries in
 * the list field.
 * The SQL statement should created its content as dependency on the actual edited or
 * integrated rows values.
 */
public class DatasetComboBoxModel extends AbstractListModel implements ComboBoxModel {
	String baseDatasetName = null;			// name of the dataset used for content
	Dataset mainDataset = null;				// dataset this column belongs to
	String dependendColumn = null;			// dependend column for reading additional content
	Hashtable valueDatasets = null;			// hashtable caching loaded dependend datasets
	Dataset dataset = null;					// dataset containing the results of the dependend mode
	Object selected = null;					// the property value for this combobox (only design mode, needs to be overwritten by table model syncing)
	/**
	 * -1 means no row, and getSize then reports an empty list.
	 */
	int actRow = -1;						// the actual selected row

	/**
	 * Creating a dependend model definition. If dependendColumn is defined, the content
	 * of the list depend on the value of the column and the value defined for this row.
	 * If ( dependendColumnvalue == null) then the model is loaded during this constructor
	 * @param mainDataset the dataset this column belongs to
	 * @param baseDatasetName the name of the dataset to be used as the content of the list
	 * @param dependentColumn the indicator for a dependent column
	 */
	public DatasetComboBoxModel( Dataset mainDataset, String baseDatasetName, String dependentColumn) {
		this.mainDataset = mainDataset;
		this.baseDatasetName = baseDatasetName;
		this.dependendColumn = dependentColumn;

		// Without a dependent column the list content is fixed, so it is loaded once here.
		// Otherwise datasets are loaded lazily, one per key value.
		if ( this.dependendColumn == null) {
			dataset = DatasetFactory.Singleton().createDataset( baseDatasetName, mainDataset.getDatasetProps());
			dataset.loadDataset(); 
		}
		else {
			valueDatasets = new Hashtable();	// on dependend mode + reload, create cache
		}
	}

	/**
	 * Creating a content model directly by a given dataset instance.
	 * The selected value is set by the first currently selected value
	 */
	public DatasetComboBoxModel( AbstractDataset dataset) {
		this.dataset = dataset;
		// Column 0 of each row holds the key, and an empty dataset leaves nothing selected.
		this.selected = (dataset.getNumberDatasetRows() > 0) ? dataset.getDatasetRow( 0).getDatasetRowColumn( 0).getValue() : null; 
		// Row 0 makes getSize report the dataset size; -1 would report an empty list.
		this.actRow = 0;

		//* register dataset listener for further update
		dataset.addDatasetListener( new DatasetListener() {
			public void performDatasetAction( DatasetEvent evt) {
				switch( evt.getType()) {
				// Only DATASET_CHANGED refreshes the list, and other types are ignored.
				case DatasetEvent.DATASET_CHANGED :
					fireEvent();
					break;
				} 
			}
		});
	}

	/**
	 * Notify listeners that the list content has changed
	 */
	private void fireEvent() {
		// Indexes -1 mark no specific range, so listeners re-read the whole list.
		fireContentsChanged( this, -1, -1);
	} 

	/**
	 * Reload the dataset on a new key value for the dependent column
	 * @param row the actual editing row
	 * @param value the key value of the dependendColumn
	 * @return the loaded dataset
	 */
	private Dataset loadDatasetForValue( int row, String value) {
		// Row -1 returns the current dataset without reloading.
		if ( row != -1) {
			// The key is written into the main dataset's shared properties before the dataset is
			// created, so the new dataset is built with it. The key stays in those properties
			// afterwards.
			mainDataset.getDatasetProps().put( this.dependendColumn, value);
			dataset = DatasetFactory.Singleton().createDataset( this.baseDatasetName, mainDataset.getDatasetProps());
			dataset.loadDataset();
		}

		return(dataset);
	} 

	/**
	 * Load a new dataset on demand for this row and value
	 * @param row actual selected table row
	 * @return the dataset for this row and value
	 */
	private Dataset getDatasetForValue( int row) {
		// The dependent column must hold a non-null String for this row, because Hashtable rejects
		// null keys.
		String value = (String)this.mainDataset.getDatasetRow( row).getDatasetRowColumn( this.dependendColumn).getValue();

		// One dataset is cached per distinct key value, so rows sharing a key reuse the loaded
		// list. A cache miss also replaces this.dataset.
		Dataset rowValueDataset = (Dataset)valueDatasets.get( value); 
		if ( rowValueDataset == null) {
			rowValueDataset = this.loadDatasetForValue( row, value);
			valueDatasets.put( value, rowValueDataset);
		}

		return(rowValueDataset);
	}

	/**
	 * @param actRow The actRow to set.
	 */
	public void setActRow( int actRow) {
		this.actRow = actRow;
		// A model without a dependent column keeps its selection, since its list does not change
		// with the row.
		if ( ( ( this.dependendColumn == null) || ( actRow == -1))) {
			return;
		} 

		// Loads the list for the new row, or takes it from the cache, before views are notified.
		this.getDatasetForValue( actRow);
		this.selected = null;		//* value of combo box needs to be reloaded
		fireEvent();				//* if row is changing the model must be changed
	} 

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#getSelectedItem()
	 */
	public Object getSelectedItem() {
		return(selected);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	public void setSelectedItem( Object anItem) {
		// The item is stored only when it differs from the current selection. Null over a non-null
		// selection is accepted, and null over null is skipped. No event is fired here.
		if ( ( this.selected != null) && !this.selected.equals( anItem) ||
			 ( this.selected == null) && ( anItem != null)) {
			this.selected = anItem;
		}
	}

	/**
	 * Find the display datasetRow element and add this as user label.
	 * The method will use the current row and value for combobox rendering
	 * @param actRow the actual table row used to initiate a new dataset for a dependent model
	 * @param key the actual key value of the combo box selectable element the value 
	 * @return String the user label for the internal stored entry
	 */
	public String getDisplayValue( int actRow, String key) {
		Dataset dataset = this.dataset;
		
		// In dependent mode the row picks the cached dataset. Row -1 falls back to the last loaded
		// one.
		if ( ( this.dependendColumn != null) && ( actRow != -1)) {
			dataset = this.getDatasetForValue( actRow);
		}

		String value = null;

		// This is a linear scan where column 0 is the key and column 1 the label. It returns null
		// when no key matches or the key is null.
		for ( int i = 0; i < dataset.getNumberDatasetRows(); i++) {
			DatasetRow datasetRow = dataset.getDatasetRow( i);
			if ( ( datasetRow.getDatasetRowColumn( 0).getValue() != null) && datasetRow.getDatasetRowColumn( 0).getValue().equals( key)) {
				value = (String)datasetRow.getDatasetRowColumn( 1).getValue();
				break;
			}
		}
		return(value);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt( int idx) {
		Dataset dataset = this.dataset;
		
		if ( ( this.dependendColumn != null) && ( actRow != -1)) {
			dataset = this.getDatasetForValue( actRow);
		}

		// Returns the key from column 0, not the label; renderers map it to column 1.
		return(dataset.getDatasetRow( idx).getDatasetRowColumn( 0).getValue());
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		// With no row selected the list is empty, even when the dataset holds rows.
		if ( actRow == -1) {
			return(0);
		}
		Dataset dataset = this.dataset;

		if ( this.dependendColumn != null) {
			dataset = this.getDatasetForValue( actRow);
		}
		return( dataset.getNumberDatasetRows());
	}

	/**
	 * Close the dataset for this model 
	 */
	public void finalize() {
		// In dependent mode dataset is also one of the cached entries.
		if ( dataset != null) 
			dataset.close();
		
		if ( valueDatasets != null) {
			for ( Enumeration datasets = valueDatasets.elements(); datasets.hasMoreElements();) {
				Dataset dataset = (Dataset)datasets.nextElement(); 
				dataset.close();
			}
			valueDatasets.clear();
		} 
	}
}
