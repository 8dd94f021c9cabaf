/*
 * Presents the rows of a database query as a dataset: rows are loaded over the connection from
 * JDBCConnectionRegistry, and inserts, deletes and per-column updates are written back. Callers
 * see one combined list made of the virtual top rows, then the loaded rows, then the virtual
 * bottom rows, and every public index counts over that list. Select, row, insert and delete
 * statements are prepared on first use from the JDBCDatasetInfo and cached until a disconnect,
 * loadDatasetNewSQL or close. Their parameters are bound from the dataset properties and the row's
 * column values. After a row is read, checkRefs replaces reference values with text built from
 * referenced datasets, and listeners receive DatasetEvents for loading, changes and closing.
 */
package de.tordera.toolset.dataset.jdbc;

import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.Dataset;
import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.dataset.DatasetRowColumn;
import de.tordera.toolset.dataset.event.DatasetEvent;
import de.tordera.toolset.jdbc.JDBCConnectionRegistry;
import de.tordera.toolset.jdbc.event.JDBCConnectionEvent;
import de.tordera.toolset.jdbc.event.JDBCConnectionListener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

public class JDBCDataset extends AbstractDataset implements JDBCConnectionListener{

	/**
	 * datasetRows holds the loaded rows. backupDatasetRows is non-null only while a subtraction is
	 * active and then keeps the unfiltered rows. The virtual lists are placed before and after the
	 * loaded rows in every index.
	 */
	Vector		datasetRows,
				backupDatasetRows,
				virtTopDatasetRows,
				virtBottomDatasetRows;

	/**
	 * The row most recently returned by getDatasetRow; it stays null until that method is first
	 * called.
	 */
	DatasetRow	lastDatasetRow;

	/**
	 * Maps a column name to the latest non-null value seen by checkRefs; it is handed to the
	 * factory as properties for referenced datasets.
	 */
	Hashtable	refProps;
	
	/**
	 * One referenced dataset per column position, created the first time that column holds a
	 * reference.
	 */
	Dataset[]	refDatasets;
	
	/**
	 * Prepared on first use and reused afterwards; a disconnect drops them so the next use
	 * prepares them again.
	 */
	PreparedStatement	selectDatasetStmt,
						selectRowStmt,
						deleteStmt,
						insertStmt;

	/**
	 * Row count of the previous load, reported as the expected size in DATASET_LOAD_BEGIN; it is
	 * 60 before the first load.
	 */
	int			lastNumberRows;

	public JDBCDataset(JDBCDatasetInfo datasetInfo, Hashtable datasetProps){
		super(datasetInfo, datasetProps);
		datasetRows			  = new Vector();
		backupDatasetRows	  = null;
		lastDatasetRow		  = null;
		virtTopDatasetRows	  = new Vector();
		virtBottomDatasetRows = new Vector();
		refProps 			  = null;
		refDatasets 		  = null;
		selectDatasetStmt 	  = null;
		selectRowStmt 		  = null;
		deleteStmt 			  = null;
		insertStmt 			  = null;
		lastNumberRows 		  = 60;
		
		// Registering here means a connect event can call loadDataset on this object; close
		// removes the registration again.
		JDBCConnectionRegistry.Singleton().addJDBCConnectionListener(this);

		// refProps and refDatasets are for possible n:m datasets (more than one row(!)
		// in stammdaten needed)
		refDatasets = new AbstractDataset[getNumberDatasetColumns()];
		// refDatasets has one slot per dataset column, so slot j in checkRefs lines up with row
		// column j of rows built by createRow.
		refProps 	= new Hashtable();
	}

	/**
	 * Binds each select parameter name in order, the value of params[i] going to JDBC index i+1.
	 * For example {"a","b"} binds property a to 1 and b to 2. With no parameter names nothing is
	 * bound; a missing properties table or any missing value throws before the query runs.
	 */
	private void fillParam(PreparedStatement ps) throws Exception{
		// get optional params for sql query
		String[] 	params = ((JDBCDatasetInfo) getDatasetInfo()).getSelectParams();
		Object val;
		if(params != null){
			if(getDatasetProps() == null){
				debug(-2, "fillParam: Dataset '" +
														 getDatasetInfo().getDatasetName() +
														 "' has no properties (but there are some needed!)");
				throw new Exception ("Dataset '" +
								     getDatasetInfo().getDatasetName() +
									 "' has no properties (but there are some needed!)");
			}
			for (int i = 0 ; i < params.length ; i++){
				val = getDatasetProps().get(params[i]);
				if(val == null){
					debug(-2, "fillParam: Dataset '" +
															getDatasetInfo().getDatasetName() +
															"' missing property: " +
															params[i] +
															" props=" + getDatasetProps());
					throw new Exception ("Dataset '" +
							   			 getDatasetInfo().getDatasetName() +
										 "' missing property: " +
										 params[i] +
										 " props=" + getDatasetProps());
				} else {
					debug(0, "fillParam " + params[i] + " = " + val);
					ps.setObject(i + 1, val);
				}
			};
		}
	}

	/**
	 * Binds each key at JDBC index idxOffs+k+1, so offset 1 puts the first key at 2. The value
	 * comes from the row column of that name, and from the dataset properties only when the row
	 * has no such column. A row column holding null is bound as null, while a missing property
	 * throws.
	 */
	private void fillKeys (	PreparedStatement ps,
							int idxOffs,
							String[] keyMap,
							DatasetRow drow) throws Exception{
		DatasetRowColumn  	drc;
		String				key;
		Object val;

		if (keyMap == null){
			debug(-2, "fillKeys: Dataset '" + getDatasetInfo().getDatasetName() + "' has no keys ");
			throw new Exception ("Dataset '" + getDatasetInfo().getDatasetName() + "' has no keys ");
		} else {
			for (int k = 0 ; k < keyMap.length ; k++){
				val = null;
				key = keyMap[k];
				drc =  drow.getDatasetRowColumn(key);
				if (drc == null){
					// no such column, take the value from the dataset properties
					val = getDatasetProps().get(key);
					if (val == null){
						debug(-2, "fillKeys: Dataset '" + getDatasetInfo().getDatasetName() + "' no value for key: " + key);
						throw new Exception ("Dataset '" + getDatasetInfo().getDatasetName() + "' no value for key: " + key);
					}
				} else {
					val = drc.getValue();
				}
				debug(0, "fillKeys " + key + " = " + val);
				ps.setObject(idxOffs + k + 1, val);
			};
		}
	}

	/**
	 * Binds each named column at JDBC index i+1. Unlike fillKeys, a null value is bound as an
	 * empty string. The property fallback is used only when the row has no column of that name.
	 */
	private void fillColumns ( 	PreparedStatement ps,
								String[] columnMap,
								DatasetRow drow) throws Exception{
		DatasetRowColumn  drc;
		String				column;
		Object val;

		if (columnMap == null){
			debug(-2, "fillColumns: Dataset '" + getDatasetInfo().getDatasetName() + "' has no columns (unable to insert a single row!)");
			throw new Exception ("Dataset '" + getDatasetInfo().getDatasetName() + "' has no columns (unable to insert a single row!)");
		} else {
			for (int i = 0 ; i < columnMap.length ; i++){
				val = null;
				column = columnMap[i];
				drc =  drow.getDatasetRowColumn(column);
				if (drc == null){
					// no such column, take the value from the dataset properties
					val = getDatasetProps().get(column);
					if (val == null){
						debug(-2, "fillColumns: Dataset '" + getDatasetInfo().getDatasetName() + "' no value for column: " + column);
						throw new Exception ("Dataset '" + getDatasetInfo().getDatasetName() + "' no value for column: " + column);
					}
				} else {
					val = drc.getValue();
				}
				if(val == null){val = "";} // null values are written as empty strings
				debug(0, "fillColumns " + column + " = " + val);
				ps.setObject(i + 1, val);
			};
		}
	}
	
	private void checkRefs(DatasetRow drow){
		JDBCDatasetInfo 	dbI = (JDBCDatasetInfo) getDatasetInfo();
		DatasetRowColumn	drc;
		Object 				val;
		
		// First pass: records every column value of this row in refProps, and drops names whose
		// value is null, so the table describes only this row.
		for (int j = 0 ; j < drow.getNumberColumns() ; j++){
			drc = drow.getDatasetRowColumn(j);
			val = drc.getValue();
			// save all non-null values for selectJoins; a null drops the value of an earlier row
			if(val != null){
				refProps.put(drc.getDatasetColumn().getName(), val);
			} else {
				refProps.remove(drc.getDatasetColumn().getName());
			}
		}
		// Second pass runs after the first so that all of this row's values are in refProps before
		// any referenced dataset loads with them.
		for (int j = 0 ; j < drow.getNumberColumns() ; j++){
			drc = drow.getDatasetRowColumn(j);
			val = drc.getValue();
			if(val != null){
				if((val != null) && (val instanceof String) && dbI.isDatasetInfoRef((String)val)){
					// The dataset is created once per column and reused for later rows; it is
					// reloaded on every call because refProps has changed since.
					if(refDatasets[j] == null){
						refDatasets[j] = 	DatasetFactory.Singleton().createDataset(
																		 dbI.getDatasetInfoNameFromRef((String)val),
																		 refProps);
						debug(0, "checkRefs, created " + refDatasets[j]);
					}
					refDatasets[j].loadDataset();
					Vector 		drows = refDatasets[j].getDatasetRows();
					if(drows.size() == 0){
						// ref DS has no rows, so no string should be displayed
						drc.setValue("");
					} else {
						// rows found, so stuff them into a big string, nicely seperated
						DatasetRow 			drr;
						StringBuffer sb = new StringBuffer(40);
						// Joins the first column of each referenced row; for example two rows
						// whose first values are "x" and "y" give "x, y".
						for (int k = 0; k < drows.size(); k++){
							drr = (DatasetRow)drows.elementAt(k);
							if(k > 0){
								sb.append(", ");
							}
							// create VERY simple string
							sb.append(drr.getDatasetRowColumn(0).getValue());
						}
						debug(0, "checkRefs, refValue = " + sb);
						drc.setValue(sb.toString());
					} 
				} 
			}	
		}
	}

	/**
	 * Stores the given Vectors themselves rather than copies. No event is fired, so views update
	 * only on a later event.
	 */
	public void setVirtualRows(Vector top, Vector bottom){
		debug(0, "setVirtualRows, top = " + top);
		debug(0, "setVirtualRows, bot = " + bottom);
		virtTopDatasetRows = top;
		virtBottomDatasetRows = bottom;
	}

	// removes the given rows from the displayed rows; null restores the original rows
	public void subtractRows(Vector subDatasetRows){
		debug(0, "subtractRows: " + subDatasetRows);
		// The backup is taken only on the first subtraction, so every call filters the original
		// loaded rows. For example, with A,B,C loaded, subtracting {B} gives A,C and then
		// subtracting {C} gives A,B.
		if (subDatasetRows != null){
			if(backupDatasetRows == null){
				backupDatasetRows = (Vector) datasetRows.clone();
			}
			datasetRows.clear();
			DatasetRow 			a,b;
			for(int i = 0; i < backupDatasetRows.size(); i++){
				a = (DatasetRow)backupDatasetRows.elementAt(i);
				boolean found = false;
				for(int j = 0; j < subDatasetRows.size(); j++){
					b = (DatasetRow)subDatasetRows.elementAt(j);
					// Matching uses DatasetRow.equals, with a linear scan over the subtracted rows
					// for each original row.
					if(a.equals(b)){
						found = true;
						break;
					}
				}
				if(found == false){
					datasetRows.addElement(a);
				}
			}
		} else if (backupDatasetRows != null){
			// The backup itself becomes the row list, and clearing it makes the next subtraction
			// take a fresh backup.
			datasetRows = backupDatasetRows;
			backupDatasetRows = null;
		}
		// DATASET_CHANGED fires in every case, including a null argument when no backup exists.
		fireDatasetEvent  (new DatasetEvent(this,
										    DatasetEvent.DATASET_CHANGED,
										    -1,
										    -1,
										    -1));
	}

	/**
	 * Closing and forgetting the cached select makes loadDataset prepare it again from
	 * getSelectDatasetStatement, so a changed query takes effect. Failures while closing are
	 * ignored.
	 */
	public void loadDatasetNewSQL(){
		try{
			if (selectDatasetStmt != null){
				selectDatasetStmt.close();
				selectDatasetStmt = null;
			}
		}catch(Exception e){}
		loadDataset();
	}

	public void loadDataset(){
		int						numberRows = 0;
		DatasetRow				drow;
		
		try{
			
			// The expected row count in this event is the total from the previous load.
			fireDatasetEvent  (new DatasetEvent(this,
				    							DatasetEvent.DATASET_LOAD_BEGIN,
				    							-1,
				    							-1,
				    							lastNumberRows));
			
			// Rows are cleared before the connection check, so without a connection the dataset
			// ends up empty and still fires DATASET_CHANGED.
			datasetRows.clear();

			// load all rows (typical given by a specific sql)

			Connection con = JDBCConnectionRegistry.Singleton().getConnection();
			if (con != null && !con.isClosed()){
				if (selectDatasetStmt == null){
					String sql = ((JDBCDatasetInfo) getDatasetInfo()).getSelectDatasetStatement();
					debug(0, "loadDataset, sql = " + sql);
					selectDatasetStmt = con.prepareStatement(sql);
				}

				// set optional params for sql query
				fillParam(selectDatasetStmt);
				
				// check if we need only a certain range
				boolean rangeStarted = true;
				if(getStartAfterRow() != null){
					rangeStarted = false;
				}

				// perform
				ResultSet rs = selectDatasetStmt.executeQuery();
				// Values are copied by position, with dataset column i taken from result column
				// i+1, so the select's column order must match the dataset columns.
				while(rs.next()){
					drow = createRow();
					for (int i = 0 ; i < drow.getNumberColumns() ; i++){
						drow.getDatasetRowColumn(i).setValue(rs.getObject(i + 1));
					}
					// make sure that all column references are set
					checkRefs(drow);
					// look for optional range
					if(getStopBeforeRow() != null){
						// The stop row itself is not added, and the remaining results are left
						// unread.
						if(drow.equals(getStopBeforeRow())){
							// end of range reached
							break;
						}
					}
					datasetRows.addElement(drow);
					// The count is post-incremented, so the first row reports 0. It also counts
					// rows that are later cleared when the range starts.
					fireDatasetEvent  (new DatasetEvent(this,
				    				    DatasetEvent.DATASET_LOAD_PROGRESS,
				    				    -1,
				    				    -1,
				    				    numberRows++));
					if(getStartAfterRow() != null){
						if(rangeStarted == false){
							// Rows up to and including the start row are added, then cleared once
							// the start row is found. For example, with R1,R2,R3 and start row R2
							// the list ends as [R3]; if the start row never appears, all rows
							// remain.
							rangeStarted = drow.equals(getStartAfterRow());
							// range starts after this row, drop all rows before
							if(rangeStarted == true){
								datasetRows.clear();
							}
						}
					}
				}
				debug(0, "loadDataset, loaded rows: " + numberRows);
				
				lastNumberRows = numberRows;
				
				rs.close();
				
				fireDatasetEvent  (new DatasetEvent(this,
					    DatasetEvent.DATASET_LOAD_END,
					    -1,
					    -1,
					    -1));
			}
			
		}catch(Exception e){
			// Failures are only logged. LOAD_END is then skipped, but DATASET_CHANGED below still
			// fires.
			debug(-2, "loadDataset: " + e.getMessage());
		}
		
		fireDatasetEvent  (new DatasetEvent(this,
									    	DatasetEvent.DATASET_CHANGED,
									    	-1,
									    	-1,
									    	-1));
	}

	/**
	 * Re-reads one row by its keys and writes the values into the existing row object. The index
	 * counts over the combined list, so a virtual row can also be refreshed if its keys resolve.
	 */
	public void loadRow(int index){
		DatasetRow				drow;
		try{
			Connection con = JDBCConnectionRegistry.Singleton().getConnection();
			if (con == null || con.isClosed()){
				return;
			}
			JDBCDatasetInfo 	dbI = (JDBCDatasetInfo) getDatasetInfo();

			// load this row (given by a specific sql)

			if(selectRowStmt == null){
				String sql = dbI.getSelectRowStatement();
				debug(0, "loadRow " + index + ", sql = " + sql);
				selectRowStmt = con.prepareStatement(sql);
			}

			// keys are given from datasetrow and set properties

			drow = getDatasetRow(index);
			fillKeys (	selectRowStmt,
						0,
						dbI.getSelectKeyMaps(dbI.getSelectKeys()),
						drow);
			
			ResultSet rs = selectRowStmt.executeQuery();
			// Only the first result row is used. When there is none, the row keeps its values and
			// ROW_CHANGED still fires.
			if(rs.next()){
				for (int i = 0 ; i < drow.getNumberColumns() ; i++){
					drow.getDatasetRowColumn(i).setValue(rs.getObject(i + 1));
				}
				// make sure that all column references are set
				checkRefs(drow);

			}
			rs.close();
			
			fireDatasetEvent  (new DatasetEvent(this,
										    	DatasetEvent.ROW_CHANGED,
										    	index,
										    	index,
										    	-1));

		}catch(Exception e){
			// Errors, including an invalid index, are only logged and no event fires.
			debug(-2, "loadRow " + index + ": " + e.getMessage());
		}
	}

	public void loadRows(int fromIdx, int toIdx){
		debug(0, "loadRows " + fromIdx + " to " + toIdx);
		// Both bounds are inclusive, with one query per index.
		for (int idx = fromIdx; idx <= toIdx; idx++){
			loadRow(idx);
		}
	}

	public int getNumberDatasetRows(){
		return virtTopDatasetRows.size() + datasetRows.size() + virtBottomDatasetRows.size();
	}

	/**
	 * A new Vector is built on each call, so changing it leaves the dataset's lists alone; the row
	 * objects themselves are shared.
	 */
	public Vector getDatasetRows(){
		Vector dRows = new Vector();
		dRows.addAll(virtTopDatasetRows);
		dRows.addAll(datasetRows);
		dRows.addAll(virtBottomDatasetRows);
		return dRows;
	}

	/**
	 * The index returned counts over the combined list, like every other index of this class.
	 */
	public int getDatasetRowIndex(DatasetRow datasetRow){
		// Vector.indexOf matches with equals on the given row. The search runs top, then loaded,
		// then bottom, adding offsets: with 2 top and 5 loaded rows, loaded position 3 gives 5 and
		// bottom position 0 gives 7.
		int idx = virtTopDatasetRows.indexOf(datasetRow);
		if(idx == -1){
			idx = datasetRows.indexOf(datasetRow);
			if(idx != -1) idx += virtTopDatasetRows.size();
		}
		if(idx == -1){
			idx = virtBottomDatasetRows.indexOf(datasetRow);
			if(idx != -1) idx += virtTopDatasetRows.size() + datasetRows.size();
		}
		return idx;
	}

	public DatasetRow getDatasetRow(int index){
		// Maps the combined index: with 2 top and 5 loaded rows, index 1 is top[1], index 4 is
		// loaded[2] and index 8 is bottom[1]. A negative or too large index makes Vector.elementAt
		// throw.
		if(index < virtTopDatasetRows.size()){
			lastDatasetRow = (DatasetRow)virtTopDatasetRows.elementAt(index);
		} else if(index < (virtTopDatasetRows.size() + datasetRows.size())){
			lastDatasetRow = (DatasetRow)datasetRows.elementAt(index - virtTopDatasetRows.size());
		} else {
			lastDatasetRow = (DatasetRow)virtBottomDatasetRows.elementAt(index - virtTopDatasetRows.size() - datasetRows.size());
		}
		return lastDatasetRow;
	}
	
	public DatasetRow getLastDatasetRow(){
		return lastDatasetRow;
	}

	public boolean hasDatasetRow(DatasetRow datasetRow){
		// True if the row is in any of the three lists, using Vector.indexOf and therefore equals.
		if(virtTopDatasetRows.indexOf(datasetRow) != -1){
			return true;
		} else if(datasetRows.indexOf(datasetRow) != -1){
			return true;
		} else if(virtBottomDatasetRows.indexOf(datasetRow) != -1){
			return true;
		}
		return false;
	}

	/**
	 * Unlike getDatasetRowIndex, this compares with equals; the index counts over the combined list.
	 */
	public int findDatasetRowIndex(DatasetRow datasetRow){
		DatasetRow 			a;
		int 				idx = -1;
		debug(0, "findDatasetRowIndex: " + datasetRow);
		// Lists are searched in display order and the first match wins, giving the same offsets as
		// getDatasetRowIndex.
		for (int i = 0; i < virtTopDatasetRows.size(); i++){
			a = (DatasetRow)virtTopDatasetRows.elementAt(i);
			if(datasetRow.equals(a)){idx = i;break;}
		}
		if(idx == -1){
			for (int i = 0; i < datasetRows.size(); i++){
				a = (DatasetRow)datasetRows.elementAt(i);
				if(datasetRow.equals(a)){idx = virtTopDatasetRows.size() + i;break;}
			}
			if(idx == -1){
				for (int i = 0; i < virtBottomDatasetRows.size(); i++){
					a = (DatasetRow)virtBottomDatasetRows.elementAt(i);
					if(datasetRow.equals(a)){idx = virtTopDatasetRows.size() + datasetRows.size() + i;break;}
				}
			}
		}
		return idx;
	}
	
	/**
	 * Builds one row column per dataset column, in column order. The new row is not added to any
	 * list.
	 */
	public DatasetRow createRow(){
		debug(0, "createRow");
		Vector			drowColumns;
		drowColumns = new Vector();

		// create a row column for every dataset column

		for (int i = 0 ; i < getNumberDatasetColumns() ; i++){
			drowColumns.addElement(new DatasetRowColumn(getDatasetColumn(i)));
		}
		return new DatasetRow(drowColumns);
	}
	
	public void addRow(DatasetRow datasetRow) throws Exception {
		debug(0, "addRow: " + datasetRow);
		
		Connection con = JDBCConnectionRegistry.Singleton().getConnection();
		// Without an open connection the insert is skipped silently and nothing is thrown.
		if (con == null || con.isClosed()){
			return;
		}
		JDBCDatasetInfo 	dbI = (JDBCDatasetInfo) getDatasetInfo();

		// insert single row(!)

		if(insertStmt == null){
			String sql = dbI.getInsertStatement();
			debug(0, "addRow, sql = " + sql);
			insertStmt = con.prepareStatement(sql);
		}

		// columns are given from datasetrow and set properties

		fillColumns (	insertStmt,
						dbI.getInsertColumnMaps(dbI.getInsertColumns()),
						datasetRow);

		// Insert errors propagate to the caller. The full reload that follows places the new row
		// at its database position, but errors during the reload are only logged.
		insertStmt.executeUpdate();

		// reloading the list makes sure that everyone has a
		// consistent view (not really the best solution)

		loadDataset();

	}

	/** inserts the row into the database only, without reloading the dataset
	 * @throws Exception */
	public void addRowDatabaseOnly(DatasetRow datasetRow) throws Exception {
		debug(0, "addRowDatabaseOnly: " + datasetRow);
		
		Connection con = JDBCConnectionRegistry.Singleton().getConnection();
		if (con == null || con.isClosed()){
			return;
		}
		JDBCDatasetInfo 	dbI = (JDBCDatasetInfo) getDatasetInfo();

		
		if(insertStmt == null){
			String sql = dbI.getInsertStatement();
			debug(0, "addRowDatabaseOnly, sql = " + sql);
			insertStmt = con.prepareStatement(sql);
		}

		// columns are given from datasetrow and set properties
		fillColumns (	insertStmt,
						dbI.getInsertColumnMaps(dbI.getInsertColumns()),
						datasetRow);
		insertStmt.executeUpdate();
	}

	/** deletes a row and removes it from the displayed datasetRows, case is identified via index */
	public void deleteRow(int index) throws Exception {
		debug(0, "deleteRow " + index);
		
		Connection con = JDBCConnectionRegistry.Singleton().getConnection();
		// Without an open connection nothing is deleted and nothing is thrown.
		if ((con == null) || (con.isClosed())){
			return;
		}
		JDBCDatasetInfo 	dbI = (JDBCDatasetInfo) getDatasetInfo();

		// delete single row (!!)

		if(deleteStmt == null){
			String sql = dbI.getDeleteStatement();
			debug(	0, "deleteRow " + index + ", sql = " + sql);
			deleteStmt = con.prepareStatement(sql);
		}

		// keys are given from datasetrow and set properties

		DatasetRow 			delRow = getDatasetRow(index);
		debug(0, "deleteRow delete = " + delRow);
		fillKeys ( deleteStmt,
				   0,
			  	   dbI.getDeleteKeyMaps(dbI.getDeleteKeys()),
			  	   delRow);

		// The database delete runs first, so if it throws, the row stays in the list and no event
		// fires.
		deleteStmt.executeUpdate();

		// Converts the combined index to a position in the loaded rows, so the index is expected
		// to address a loaded row rather than a virtual one.
		datasetRows.removeElementAt(index - virtTopDatasetRows.size());

		// notify listeners

		fireDatasetEvent (new DatasetEvent(	this,
										   	DatasetEvent.ROW_DELETED,
										   	index,
										   	index,
										   	-1));
	}

	public void updateRow(int index) throws Exception{
		debug(0, "updateRow " + index);
		DatasetRow 			updRow = getDatasetRow(index);
		DatasetRowColumn  	drc;

		// check if any value really HAS changed

		if(updRow.isDirty() == false){
			return;
		}

		Connection con = JDBCConnectionRegistry.Singleton().getConnection();
		if (con == null || con.isClosed()){
			return;
		}
		JDBCDatasetInfo 	dbI = (JDBCDatasetInfo) getDatasetInfo();

		// update single row(!)

		for (int j = 0 ; j < updRow.getNumberColumns() ; j++){
			drc = updRow.getDatasetRowColumn(j);

			// but only the dirty columns

			if(drc.isDirty() == true){
				String colName 	= drc.getDatasetColumn().getName();
				String sql 		= dbI.getUpdateStatement(colName);

				debug(0, "updateRow " + index + ", sql = " + sql);

				PreparedStatement	updateStmt = con.prepareStatement(sql);
				try {

				// keys are given from datasetrow and set properties

				fillColumns (	updateStmt,
								new String[]{colName},
								updRow);

				// The new value was bound at index 1, so the keys start at index 2 through offset
				// 1.
				fillKeys ( 	   	updateStmt,
								1,
							    dbI.getUpdateKeyMaps(colName, dbI.getUpdateKeys(colName)),
							    updRow);

				updateStmt.executeUpdate();

				} finally {
				updateStmt.close();
				}

				// A column's flag is cleared only after its update succeeded. If a later column
				// throws, earlier columns are already written and the remaining flags stay set.
				drc.setDirty(false);
			}
		}
		updRow.clearDirty();

		// notify listeners

		fireDatasetEvent (new DatasetEvent(	this,
										   	DatasetEvent.ROW_CHANGED,
										   	index,
										   	index,
										   	-1));
	}

	public void close(){
		// Order matters: CLOSING goes out while everything is still usable, and listeners are
		// removed last so they still receive CLOSED.
		fireDatasetEvent (new DatasetEvent(	this,
											DatasetEvent.DATASET_CLOSING,
											-1,
											-1,
											-1));
		super.close();
		JDBCConnectionRegistry.Singleton().removeJDBCConnectionListener(this);
		datasetRows.clear();
		virtTopDatasetRows.clear();
		virtBottomDatasetRows.clear();
		refProps = null;
		// Closes each referenced dataset created by checkRefs.
		if(refDatasets != null){
			for (int i = 0 ; i < refDatasets.length ; i++){
				if(refDatasets[i] != null){
					refDatasets[i].close();
				}
			}
		}
		// Statement close failures are ignored so that CLOSED still fires.
		try{
			if(selectDatasetStmt != null){
				selectDatasetStmt.close();
			}
			if(selectRowStmt != null){
				selectRowStmt.close();
			}
			if(deleteStmt != null){
				deleteStmt.close();
			}
			if(insertStmt != null){
				insertStmt.close();
			}
		} catch (Exception e){}
		fireDatasetEvent (new DatasetEvent(	this,
				   			DatasetEvent.DATASET_CLOSED,
				   			-1,
				   			-1,
				   			-1));
		removeAllDatasetListeners();
	}

	public void performJDBCConnectionAction(JDBCConnectionEvent event){
		debug(0, "performJDBCConnectionAction, connected = " + event.isConnected());
		// A connect event reloads the rows. A disconnect clears the loaded rows and drops the
		// cached statements without closing them, so they are prepared again on the next use; the
		// virtual rows are kept.
		if(event.isConnected()){
			loadDataset();
		} else {
			datasetRows.clear();
			selectDatasetStmt = null;
			selectRowStmt = null;
			deleteStmt = null;
			insertStmt = null;
			fireDatasetEvent  (new DatasetEvent(this,
					    						DatasetEvent.DATASET_CHANGED,
					    						-1,
					    						-1,
					    						-1));
		}
	}
	
	public String toString(){
		return "JDBCDataset " + ((JDBCDatasetInfo) getDatasetInfo()).getDatasetName();
	}
}
