/*
 * Reads a dataset's definition from the factory's structured properties, under keys that start
 * with "datasetinfo.<datasetName>". init must run first, because it sets the prefix and caches the
 * row names that the other methods use. The select columns, the sort order and the row count are
 * read again on each call. Each cell value is looked up from a row name and a column name.
 */
package de.tordera.toolset.dataset.prop;

import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.DatasetInfo;

import java.util.Hashtable;

public class PropertyDatasetInfo extends DatasetInfo
{
	public static final String
		DATASETINFO_PREFIX = "datasetinfo",
		OPERATION_SELECT = "select",
		SECTION_COLUMN = "column",
		SECTION_ROW = "row",
		SECTION_ORDER = "order";

	String prefix = null;
	String[] rowNames = null;

	public void init(String datasetName)
	{
		super.init(datasetName);

		// For the dataset name "users", this gives "datasetinfo.users", so rows are read from
		// "datasetinfo.users.row".
		prefix = DATASETINFO_PREFIX + "." + datasetName;
		rowNames = DatasetFactory.Singleton().getStructuredProperties().
		             getSectionElements(prefix + "." + SECTION_ROW);
	}

	public AbstractDataset createDataset(Hashtable hashtableParameters)
	{
		AbstractDataset dataset = new PropertyDataset(this, hashtableParameters);
		return dataset;
	}

	public String[] getSelectColumns()
	{
		return DatasetFactory.Singleton().getStructuredProperties()
			     .getSectionElements(prefix + "." + OPERATION_SELECT + "." + SECTION_COLUMN);	
	}

	public String[] getSelectOrder()
	{
		return DatasetFactory.Singleton().getStructuredProperties()
			     .getSectionElements(prefix + "." + OPERATION_SELECT + "." + SECTION_ORDER);	
	}

	public int getNumberRows()
	{
		int nNumber = 0;

		// Reads the row names again instead of using the cached rowNames, and returns 0 when the
		// section is missing.
		String[] rowNames = DatasetFactory.Singleton().getStructuredProperties()
			                    .getSectionElements(prefix + "." + SECTION_ROW);

		if(rowNames != null)
			nNumber = rowNames.length;

		return nNumber;
	}

	public String getRowValue(int nRow, String columnName)
	{
		// For row name "r1" and column "id", this looks up "id" in section "<prefix>.row" under
		// key "r1.column". nRow indexes the row names cached in init.
		String value = DatasetFactory.Singleton().getStructuredProperties()
        .getValue(prefix + "." + SECTION_ROW, rowNames[nRow] + "." + SECTION_COLUMN, columnName);

		return value;
	}
}
