package de.tordera.toolset.dataset.model;

/**
 * Structure defining the different properties a dataset Cell can carry within
 * a table. In example background color, text color or the editable state.
 */
public class DatasetTableCellProperties {
	/**
	 * The Background color defined for this datasetRow
	 */
	public static final int PROP_COLOR_BACKGROUND = 0;

	/**
	 * The Text color defined for this datasetRow
	 */
	public static final int PROP_COLOR_TEXT = 1;

	/**
	 * Boolean attribute handling for this datasetRow state
	 */
	public static final int PROP_EDITABLE = 2;
	
	/**
	 * Array holding all properties in this datasetRow, indexed by the PROP_ constants.
	 */
	Object[] prop = new Object[3];
	
	/**
	 * Set the dedicated property for this datasetRow
	 * @param prop the property index (one of the PROP_ constants)
	 * @param value the value to store
	 */
	public void setProperty( int prop, Object value) {
		// prop must be in the range 0..2; other indexes throw ArrayIndexOutOfBoundsException.
		// Values are not type-checked.
		this.prop[prop] = value;
	}
	
	/**
	 * Return the property allocated to this datasetRow
	 * @param prop the property index (one of the PROP_ constants)
	 * @return Object the object or null if not defined
	 */
	public Object getProperty( int prop) {
		// A property that was never set returns null.
		return(this.prop[prop]);
	}
}
