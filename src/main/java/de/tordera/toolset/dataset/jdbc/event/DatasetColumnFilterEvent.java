package de.tordera.toolset.dataset.jdbc.event;

import de.tordera.toolset.dataset.jdbc.DatasetColumnFilter;

import java.util.EventObject;

/**
 * An event which is created if one or more filter criteria have been changed on a 
 * jdbc-<code>Dataset</code>.
 */
public class DatasetColumnFilterEvent extends EventObject {
	/**
	 * Creates a new event for the given <code>DatasetColumnFilter</code>.
	 * @param filter the filter whose state changed, used as event source
	 */
	public DatasetColumnFilterEvent( DatasetColumnFilter filter) {
		// The filter becomes the event source, so listeners get it back through getSource();
		// EventObject rejects a null filter.
		super(filter);
	}
}
