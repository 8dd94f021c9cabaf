package de.tordera.toolset.dataset.jdbc.event;

import java.util.EventListener;

/**
 * The listener for <code>DatasetColumnFilterEvents</code> used to inform the 
 * jdbc-Dataset that an filter changed.
 */
public interface DatasetColumnFilterListener extends EventListener {
	/**
	 * Called after the filter's enabled flag has been updated from the toggle button.
	 */
	void performDatasetColumnFilterAction( DatasetColumnFilterEvent e);
}
