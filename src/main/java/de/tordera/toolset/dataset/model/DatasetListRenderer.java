package de.tordera.toolset.dataset.model;

import de.tordera.toolset.dataset.Dataset;
import de.tordera.toolset.dataset.DatasetRow;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Rendering a selected elements in memory for displaying the choosable list content
 * of an editable list field ( e.g. editable result of an underlying dataset)
 */
public class DatasetListRenderer extends DefaultListCellRenderer {
	/**
	 * Dataset containing the mapping to display white list value or the original application value
	 */
	Dataset dataset = null;

	/**
	 * Creating the renderer with an underlying datset enabling the defintion of external
	 * ids in the list
	 * @param dataset the dataset containing physical id mapping to the list content
	 */
	public DatasetListRenderer( Dataset dataset) {
		this.dataset = dataset;
	}

	/**
	 * render the display value (second column) of the underlying dataset instead of the id
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent
	 */
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		Object val = value; 
		
		// Index -1 is the closed combo box display, so the label is found by key in column 0. A
		// key with no match renders as itself.
		if ( index == -1) {
			for ( int i = 0; i < dataset.getNumberDatasetRows(); i++) {
				DatasetRow datasetRow = dataset.getDatasetRow( i);
	
				// Every row's key column must be non-null here.
				if ( datasetRow.getDatasetRowColumn( 0).getValue().equals( value)) {
					val = datasetRow.getDatasetRowColumn( 1).getValue();
					break;
				}
			}
		}
		else {
			// List rows map one-to-one to dataset rows, so the label is read by index.
			val = dataset.getDatasetRow( index).getDatasetRowColumn( 1).getValue();
		}		
		return super.getListCellRendererComponent( list, val, index, isSelected, cellHasFocus);
	}
}
