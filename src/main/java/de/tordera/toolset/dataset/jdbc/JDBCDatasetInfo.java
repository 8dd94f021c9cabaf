package de.tordera.toolset.dataset.jdbc;

import de.tordera.toolset.dataset.AbstractDataset;
import de.tordera.toolset.dataset.DatasetFactory;
import de.tordera.toolset.dataset.DatasetInfo;
import de.tordera.toolset.dataset.DatasetRow;
import de.tordera.toolset.dataset.DatasetRowColumn;
import de.tordera.toolset.dataset.DatasetSet;
import de.tordera.toolset.dataset.DatasetSynchronizer;
import de.tordera.toolset.dataset.DynamicDatasetSet;
import de.tordera.toolset.prop.StructuredProperties;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class defines the dataset info class for the JDBC dataset implementation. The definition of a dataset
 * is read from the structured properties provided by the {@link DatasetFactory}, below the prefix
 * <code>datasetinfo.{datasetname}</code>.
 * <p>
 * The properties used by this class are:
 * <pre>
 * datasetinfo.{datasetname}.type=[static|dynamic|single]    // default is single
 *
 * # static: a set of independently defined datasets
 * datasetinfo.{datasetname}.datasetinfo.{name}...
 *
 * # dynamic: a dynamic set of datasets of the referenced datasetinfo
 * datasetinfo.{datasetname}.datasetinfo=...
 * datasetinfo.{datasetname}.syncclass.upward=...            // upward synchronizer class name
 * datasetinfo.{datasetname}.syncclass.downward=...          // downward synchronizer class name
 *
 * datasetinfo.{datasetname}.dateconverter=...
 *
 * # select statement
 * datasetinfo.{datasetname}.select.column.{column_name}.expression=...
 * datasetinfo.{datasetname}.select.table.{name}...
 * datasetinfo.{datasetname}.select.where=...
 * datasetinfo.{datasetname}.select.having=...
 * datasetinfo.{datasetname}.select.key.{column_name}.map=...
 * datasetinfo.{datasetname}.select.order.{column_name}...
 * datasetinfo.{datasetname}.select.param.{name}...
 *
 * # insert statement
 * datasetinfo.{datasetname}.insert.table=...
 * datasetinfo.{datasetname}.insert.column.{column_name}.map=...
 * datasetinfo.{datasetname}.insert.column.{column_name}.expression=...
 *
 * # update statement (one per column)
 * datasetinfo.{datasetname}.update.column.{column_name}.table=...
 * datasetinfo.{datasetname}.update.column.{column_name}.column=...
 * datasetinfo.{datasetname}.update.column.{column_name}.expression=...
 * datasetinfo.{datasetname}.update.column.{column_name}.key.{key_name}.map=...
 * datasetinfo.{datasetname}.update.column.{column_name}.key.{key_name}.expression=...
 *
 * # delete statement
 * datasetinfo.{datasetname}.delete.table=...
 * datasetinfo.{datasetname}.delete.column.{column_name}...
 * datasetinfo.{datasetname}.delete.key.{key_name}.map=...
 * datasetinfo.{datasetname}.delete.key.{key_name}.expression=...
 *
 * # virtual rows of a single dataset
 * datasetinfo.{datasetname}.virtualrow.{rowname}.position=[top|bottom]
 * datasetinfo.{datasetname}.virtualrow.{rowname}.column.{column_name}=...
 * </pre>
 */
public class JDBCDatasetInfo extends DatasetInfo {

    public static final String DATASETINFO_PREFIX = "datasetinfo";

    public static final String OPERATION_SELECT = "select";
    public static final String OPERATION_INSERT = "insert";
    public static final String OPERATION_DELETE = "delete";
    public static final String OPERATION_UPDATE = "update";

    public static final String SECTION_KEY = "key";
    public static final String SECTION_COLUMN = "column";
    public static final String SECTION_TABLE = "table";
    public static final String SECTION_WHERE = "where";
    public static final String SECTION_ORDER = "order";
    public static final String SECTION_HAVING = "having";
    public static final String SECTION_PARAM = "param";
    public static final String SECTION_SYNCCLASS = "syncclass";
    public static final String SECTION_DATASETINFO = DATASETINFO_PREFIX;
    public static final String SECTION_TYPE = "type";

    public static final String TYPE_STATIC = "static";
    public static final String TYPE_DYNAMIC = "dynamic";
    public static final String TYPE_SINGLE = "single";
    
    public static final String COLUMN_EXPRESSION = "expression"; // special expression mapped to a column

    public static final String KEY_EXPRESSION = COLUMN_EXPRESSION; // special expression mapped to a key

    public static final String KEY_MAP = "map";

    public static final String REF_PATTERN = "ref$";

    public static final String VIRTUALROW = "virtualrow";

    public static final String POSITION = "position";

    public static final String TOP = "top";

    public static final String BOTTOM = "bottom";

    public static final String EXPRESSION = "expression";

    public static final String UPWARD = "upward";

    public static final String DOWNWARD = "downward";

    public static final String DATECONVERTER = "dateconverter";

    StructuredProperties structProp = null;

    String type = null;

    DatasetInfo[] setDatasetInfos = null;

    DatasetInfo dynDatasetInfo = null;

    String prefix = null;

    DatasetSynchronizer upwardSync = null;

    DatasetSynchronizer downwardSync = null;

    String whereExtension = null;

    public void init(String datasetName) {
        super.init(datasetName);
        structProp = DatasetFactory.Singleton().getStructuredProperties();

        type = structProp.getValue(DATASETINFO_PREFIX, datasetName, SECTION_TYPE);
        if (type == null) type = TYPE_SINGLE;

        prefix = DATASETINFO_PREFIX + "." + datasetName;

        // A static set builds one child info per element below the 'datasetinfo' section, and each
        // child runs this same init under its own name, so children may be static, dynamic or
        // single themselves.
        if (type.equals(TYPE_STATIC)) {
            // get the 'datasetinfo' elements
            String[] k = structProp.getSectionElements(prefix + "." + SECTION_DATASETINFO);
            // create a dataset definition for each element
            setDatasetInfos = new DatasetInfo[k.length];
            for(int i = 0; i < k.length; i++) {
                setDatasetInfos[i] = new JDBCDatasetInfo();
                // The child is initialised with the element name as its dataset name, so its own
                // properties are read from datasetinfo.{element}, not from below this dataset's
                // prefix.
                setDatasetInfos[i].init(k[i]);
            }

        }
        else if (type.equals(TYPE_DYNAMIC)) {
            // init the datasetinfo element information
            String ref = structProp.getValue(DATASETINFO_PREFIX, datasetName, SECTION_DATASETINFO);
            // The referenced info is built once here and shared by every dataset that
            // createDataset produces for this dynamic type.
            dynDatasetInfo = new JDBCDatasetInfo();
            dynDatasetInfo.init(ref);

            String syncupClass = structProp.getValue(DATASETINFO_PREFIX, datasetName, SECTION_SYNCCLASS + "." + UPWARD);
            String syncdownClass =
                structProp.getValue(DATASETINFO_PREFIX, datasetName, SECTION_SYNCCLASS + "." + DOWNWARD);
            // Both synchronizer classes need a public no-argument constructor. If a lookup or
            // instantiation throws, the exception is only printed and that synchronizer stays
            // null; the other one is made all the same.
            try {
                upwardSync = (DatasetSynchronizer)Class.forName(syncupClass).newInstance();
            }
            catch (Exception x) {
                x.printStackTrace();
            }
            try {
                downwardSync = (DatasetSynchronizer)Class.forName(syncdownClass).newInstance();
            }
            catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.tordera.toolset.dataset.DatasetInfo#createDataset(java.util.Hashtable)
     */
    public AbstractDataset createDataset(Hashtable al) {
        // The type is compared case-sensitively, and a type other than static, dynamic or single
        // leaves this null, so null is returned.
        AbstractDataset theDataset = null;
        if (type.equals(TYPE_STATIC)) {
            Vector setDatasets = new Vector();
            for(int i = 0; i < setDatasetInfos.length; i++) {
                // Every child dataset gets the same parameter table al, and the children are kept
                // in the order of setDatasetInfos.
                AbstractDataset subDataset = setDatasetInfos[i].createDataset(al);
                setDatasets.addElement(subDataset);
            }
            theDataset = new DatasetSet(this, al, setDatasets);
        }
        else if (type.equals(TYPE_DYNAMIC)) {
            theDataset = new DynamicDatasetSet(this, dynDatasetInfo, al, upwardSync, downwardSync);
        }
        else if (type.equals(TYPE_SINGLE)) {
            JDBCDataset jDataset = new JDBCDataset(this, al);
            // Virtual rows are only supported for single datasets. Each row is a fresh row of this
            // dataset that is prefilled from the properties.
            if (structProp.hasSection(prefix + "." + VIRTUALROW)) {
                Vector ylist = new Vector();
                Vector buttomYlist = new Vector();
                String vrows[] = structProp.getSectionElements(prefix + "." + VIRTUALROW);
                for(int i = 0; i < vrows.length; i++) {
                    DatasetRow yrow = jDataset.createRow();
                    for(int j = 0; j < yrow.getNumberColumns(); j++) {
                        DatasetRowColumn yCol = yrow.getDatasetRowColumn(j);
                        // Only columns that have a configured value are set. The other columns
                        // keep whatever createRow gave them.
                        String vrowColval =
                            structProp.getValue(prefix + "." + VIRTUALROW + "." + vrows[i], SECTION_COLUMN, yCol
                                .getDatasetColumn().getName());
                        if (vrowColval != null) yCol.setValue(vrowColval);
                    }
                    // Any position other than exactly "bottom", including a missing one, puts the
                    // row on the top list.
                    String pos = structProp.getValue(prefix + "." + VIRTUALROW, vrows[i], POSITION);
                    if (pos != null && pos.equals(BOTTOM)) buttomYlist.addElement(yrow);
                    else ylist.addElement(yrow);
                }

                // Both lists keep the order that getSectionElements returned the row names in.
                jDataset.setVirtualRows(ylist, buttomYlist);
            }
            theDataset = jDataset;
        }
        return theDataset;
    }

    /**
     * @return the date converter definition of this dataset
     */
    public String getDateConverter() {
        return structProp.getValue(DATASETINFO_PREFIX, getDatasetName(), DATECONVERTER);
    }

    /**
     * Get the names of all select columns
     *
     * @return the complete field list of this dataset
     */

    public String[] getSelectColumns() {
        return structProp.getSectionElements(prefix + "." + OPERATION_SELECT + "." + SECTION_COLUMN);
    }

    /**
     * Get the names of all selected tables
     *
     * @return the table list
     */

    public String[] getSelectTables() {
        return structProp.getSectionElements(prefix + "." + OPERATION_SELECT + "." + SECTION_TABLE);
    }

    /**
     * Set an extension of the select where clause, which is joined with "AND"
     *
     * @param ext
     *          where clause extension
     */
    public void setWhereExtension(String ext) {
        whereExtension = ext;
    }

    /**
     * Get a String containing the selected where clause, including the where extension
     *
     * @return the where clause
     */
    public String getSelectWhere() {
        // For example, where "x=1" with extension "y=2" gives "x=1 AND y=2". With no configured
        // where, the extension alone is returned. With neither, null is returned. No parentheses
        // are added, so a where containing OR binds differently than it may look.
        String where = structProp.getValue(prefix, OPERATION_SELECT, SECTION_WHERE);
        if (whereExtension != null) {
            // This is recomputed on every call, so repeated calls never stack the extension twice.
            if (where != null) where += " AND " + whereExtension;
            else where = whereExtension;
        }
        return where;
    }

    /**
     * Get a String containing the selected having clause
     *
     * @return the having clause
     */
    public String getSelectHaving() {
        return structProp.getValue(prefix, OPERATION_SELECT, SECTION_HAVING);
    }

    /**
     * Get the names of all select key columns
     *
     * @return the key fields
     */
    public String[] getSelectKeys() {
        return structProp.getSectionElements(prefix + "." + OPERATION_SELECT + "." + SECTION_KEY);
    }

    /**
     * The names of the selected keys are mapped
     *
     * @param keys
     * @return mapped column names
     */
    public String[] getSelectKeyMaps(String[] keys) {
        /*
         * the map might be null, then use the plain column name if not
         * then use the mapping
         */
        for(int i = 0; i < keys.length; i++) {
            // The array passed in is overwritten in place and then returned, so the caller's keys
            // are replaced by their mapped names. Keys without a map keep their own name.
            String map = structProp.getValue(prefix, OPERATION_SELECT + "." + SECTION_KEY + "." + keys[i], KEY_MAP);
            if (map != null) keys[i] = map;
        }
        return keys;
    }

    /**
     * Get order by key. These col names are taken as they are.
     *
     * @return the order by keys
     */
    public String[] getSelectOrder() {
        return structProp.getSectionElements(prefix + "." + OPERATION_SELECT + "." + SECTION_ORDER);
    }

    /**
     * Get the names of all parameters
     *
     * @return the parameter list
     */
    public String[] getSelectParams() {
        return structProp.getSectionElements(prefix + "." + OPERATION_SELECT + "." + SECTION_PARAM);
    }

    /************************************************
     * Insert statements
     *************************************************/

    /**
     * Get the names of all insert columns
     *
     * @return the insert column list
     */
    public String[] getInsertColumns() {
        return structProp.getSectionElements(prefix + "." + OPERATION_INSERT + "." + SECTION_COLUMN);
    }

    /**
     * Get the insert table name
     *
     * @return the table name
     */
    public String getInsertTable() {
        return structProp.getValue(prefix, OPERATION_INSERT, SECTION_TABLE);
    }

    /**
     * The names of the insert columns are mapped
     *
     * @param cols
     * @return mapped column names
     */
    public String[] getInsertColumnMaps(String[] cols) {
        /*
         * the map might be null, then use the plain column name if not
         * then use the mapping
         */
        for(int i = 0; i < cols.length; i++) {
            // This also changes cols in place, just like getSelectKeyMaps.
            String map =
                structProp.getValue(prefix, OPERATION_INSERT + "." + SECTION_COLUMN + "." + cols[i], KEY_MAP);
            if (map != null) cols[i] = map;
        }
        return cols;
    }

    /************************************************
     * Update statements
     *************************************************/

    /**
     * Get the names of all update columns
     *
     * @return the update column list
     */
    public String[] getUpdateColumns() {
        return structProp.getSectionElements(prefix + "." + OPERATION_UPDATE + "." + SECTION_COLUMN);
    }

    /**
     * Get the update table name of the given column
     *
     * @return the table name
     */
    public String getUpdateTable(String col) {
        return structProp.getValue(
            prefix,
            OPERATION_UPDATE + "." + SECTION_COLUMN + "." + col,
            SECTION_TABLE);
    }

    /**
     * Get the names of all update keys of the given column
     *
     * @return the key list
     */
    public String[] getUpdateKeys(String col) {
        return structProp.getSectionElements(
            prefix + "." + OPERATION_UPDATE + "." + SECTION_COLUMN + "." + col + "." + SECTION_KEY);
    }

    /**
     * The names of the update keys of the given column are mapped
     *
     * @param col
     * @param keys
     * @return mapped column names
     */
    public String[] getUpdateKeyMaps(String col, String[] keys) {
        /*
         * the map might be null, then use the plain column name if not
         * then use the mapping
         */
        for(int i = 0; i < keys.length; i++) {
            String map =
                structProp.getValue(
                    prefix,
                    OPERATION_UPDATE + "." + SECTION_COLUMN + "." + col + "." + SECTION_KEY + "." + keys[i],
                    KEY_MAP);
            // This changes keys in place. Maps are looked up under this column's own key section.
            if (map != null) keys[i] = map;
        }
        return keys;
    }

    /************************************************
     * Delete statements
     *************************************************/

    /**
     * Get the names of all delete columns
     *
     * @return the delete column list
     */
    public String[] getDeleteColumns() {
        return structProp.getSectionElements(prefix + "." + OPERATION_DELETE + "." + SECTION_COLUMN);
    }

    /**
     * Get the delete table name
     *
     * @return the table name
     */
    public String getDeleteTable() {
        return structProp.getValue(prefix, OPERATION_DELETE, SECTION_TABLE);
    }

    /**
     * Get the names of all delete keys
     *
     * @return the key list
     */
    public String[] getDeleteKeys() {
        return structProp.getSectionElements(prefix + "." + OPERATION_DELETE + "." + SECTION_KEY);
    }

    /**
     * The names of the delete keys are mapped
     *
     * @param keys
     * @return mapped column names
     */
    public String[] getDeleteKeyMaps(String[] keys) {
        /*
         * the map might be null, then use the plain column name if not
         * then use the mapping
         */
        for(int i = 0; i < keys.length; i++) {
            String map =
                structProp.getValue(prefix, OPERATION_DELETE + "." + SECTION_KEY + "." + keys[i], KEY_MAP);
            // This changes keys in place, just like the other map methods.
            if (map != null) keys[i] = map;
        }
        return keys;
    }

    /**
     * Check the expression name or column, if it contains a referencce to an
     * other datasetinfo tag
     *
     * @param expr
     * @return true if the value starts with the reference pattern
     */
    public boolean isDatasetInfoRef(String expr) {
        // A null expr throws a NullPointerException here.
        if (expr.startsWith(REF_PATTERN)) return true;
        return false;
    }

    /**
     * Get the datasetinfo name from a expression or column value
     *
     * @param expr
     * @return the value without the reference pattern
     */
    public String getDatasetInfoNameFromRef(String expr) {
        // This strips the pattern's length without checking for it. For example, "ref$cust" gives
        // "cust". Callers should test isDatasetInfoRef first.
        return expr.substring(REF_PATTERN.length());
    }

    /*********************************************
     * create statements
     *********************************************/

    /**
     * Create a select dataset statement
     */
    public String getSelectDatasetStatement() {
        String cols[] = getSelectColumns();
        String tabs[] = getSelectTables();
        String where = getSelectWhere();
        String order[] = getSelectOrder();
        String having = getSelectHaving();

        StringBuffer sqlSelect = new StringBuffer(100);
        sqlSelect.append("SELECT ");
        for(int i = 0; i < cols.length; i++) {
            if (i > 0) sqlSelect.append(",");
            // The expression is written before the column name, so the column name acts as its
            // alias. For example, column a with expression "MAX(x)", plus column b, gives "SELECT
            // MAX(x) a,b".
            String expression = structProp.getValue(prefix + "." + OPERATION_SELECT + "." + SECTION_COLUMN, cols[i], EXPRESSION);
            if (expression != null) sqlSelect.append(expression + " ");
            sqlSelect.append(cols[i]);
        }
        sqlSelect.append(" FROM ");
        for(int i = 0; i < tabs.length; i++) {
            if (i > 0) sqlSelect.append(",");
            sqlSelect.append(tabs[i]);
        }
        // Full example: "SELECT a,b FROM t1,t2 WHERE w HAVING h ORDER BY a". Only the where
        // includes setWhereExtension's addition.
        if (where != null) sqlSelect.append(" WHERE " + where);
        // HAVING has to precede ORDER BY
        if (having != null) sqlSelect.append(" HAVING " + having);
        // Order entries are used verbatim, so a direction such as DESC has to be part of the
        // element name.
        if (order != null) {
            sqlSelect.append(" ORDER BY ");
            for(int i = 0; i < order.length; i++) {
                if (i > 0) sqlSelect.append(",");
                sqlSelect.append(order[i]);
            }
        }

        return sqlSelect.toString();
    }

    /**
     * Create a selectRow statement
     *
     * @return the select statement for a single row
     */
    public String getSelectRowStatement() {
        // The raw key names are used here, not getSelectKeyMaps. Every key becomes a "? "
        // placeholder, to be bound in key order.
        String keys[] = getSelectKeys();
        String cols[] = getSelectColumns();
        String tabs[] = getSelectTables();

        StringBuffer sqlSelect = new StringBuffer(100);
        sqlSelect.append("SELECT ");
        for(int i = 0; i < cols.length; i++) {
            if (i > 0) sqlSelect.append(",");
            String expression = structProp.getValue(prefix + "." + OPERATION_SELECT + "." + SECTION_COLUMN, cols[i], EXPRESSION);
            if (expression != null) sqlSelect.append(expression + " ");
            sqlSelect.append(cols[i]);
        }
        sqlSelect.append(" FROM ");
        for(int i = 0; i < tabs.length; i++) {
            if (i > 0) sqlSelect.append(",");
            sqlSelect.append(tabs[i]);
        }
        // The clause is "k1 = ? AND k2 = ? ". Unlike the dataset select, this ignores where,
        // having and order.
        if (keys != null) {
            sqlSelect.append(" WHERE ");
            for(int i = 0; i < keys.length; i++) {
                if (i > 0) sqlSelect.append(" AND ");
                sqlSelect.append(keys[i] + " = ? ");
            }
        }
        return sqlSelect.toString();
    }

    /**
     * Create a insert statement
     *
     * @return the insert statement
     */
    public String getInsertStatement() {
        String cols[] = getInsertColumns();
        String tab = getInsertTable();

        StringBuffer sqlInsert = new StringBuffer(100);
        // Column names are written unmapped. Callers needing mapped names go through
        // getInsertColumnMaps.
        sqlInsert.append("INSERT INTO " + tab + " (");
        for(int i = 0; i < cols.length; i++) {
            if (i > 0) sqlInsert.append(",");
            sqlInsert.append(cols[i]);
        }

        sqlInsert.append(") VALUES (");
        // Columns with an expression take it literally and get no placeholder. For example, a
        // plain and b="NOW()" gives "INSERT INTO t (a,b) VALUES (?,NOW())". Bind parameters
        // therefore only match the columns without an expression, in column order.
        for(int i = 0; i < cols.length; i++) {
            if (i > 0) sqlInsert.append(",");
            String expression = structProp.getValue(prefix + "." + OPERATION_INSERT + "." + SECTION_COLUMN, cols[i], EXPRESSION);
            if (expression != null) sqlInsert.append(expression);
            else {
                sqlInsert.append("?");
            }
        }
        sqlInsert.append(")");

        return sqlInsert.toString();
    }

    /**
     * Create the delete statement
     *
     * @return the delete statement
     */
    public String getDeleteStatement() {
        String keys[] = getDeleteKeys();
        String tab = getDeleteTable();

        StringBuffer sqlDelete = new StringBuffer(100);
        // With keys, this yields e.g. "DELETE FROM t WHERE id = ? AND v = 3 ". Only keys without
        // an expression take a bind parameter.
        sqlDelete.append("DELETE FROM " + tab);
        if (keys != null) {
            sqlDelete.append(" WHERE ");
            for(int i = 0; i < keys.length; i++) {
                if (i > 0) sqlDelete.append(" AND ");
                sqlDelete.append(keys[i] + " = ");
                // Each key expression is read below the delete key section, keyed by the raw key
                // name.
                String expression = structProp.getValue(prefix + "." + OPERATION_DELETE + "." + SECTION_KEY, keys[i], EXPRESSION);
                if (expression != null) sqlDelete.append(expression + " ");
                else {
                    sqlDelete.append("? ");
                }
            }
        }
        return sqlDelete.toString();
    }

    /**
     * Create the update statement for the given column
     *
     * @return the update statement
     */
    public String getUpdateStatement(String col) {
        String keys[] = getUpdateKeys(col);
        String tab = getUpdateTable(col);

        StringBuffer sqlUpdate = new StringBuffer(100);
        sqlUpdate.append("UPDATE " + tab + " SET ");

        // The column property may name a different target column than the update entry's own name.
        // For example, entry "amt" with column "AMOUNT" gives "SET AMOUNT = ?".
        String column = structProp.getValue(prefix + "." + OPERATION_UPDATE + "." + SECTION_COLUMN, col, SECTION_COLUMN);
        String expression = structProp.getValue(prefix + "." + OPERATION_UPDATE + "." + SECTION_COLUMN, col, EXPRESSION);

        if (column != null) sqlUpdate.append(column + " = ");
        else {
            sqlUpdate.append(col + " = ");
        }
        // A configured expression replaces the value placeholder, so then the first bind parameter
        // belongs to the first key without an expression.
        if (expression != null) sqlUpdate.append(expression);
        else {
            sqlUpdate.append("?");
        }

        if (keys != null) {
            sqlUpdate.append(" WHERE ");
            for(int i = 0; i < keys.length; i++) {
                if (i > 0) sqlUpdate.append(" AND ");
                sqlUpdate.append(keys[i] + " = ");
                // This reuses the expression variable. Each key's expression is looked up below
                // this column's key section.
                expression =
                    structProp.getValue(
                        prefix + "." + OPERATION_UPDATE + "." + SECTION_COLUMN + "." + col + "." + SECTION_KEY,
                        keys[i],
                        EXPRESSION);
                // Example result: "UPDATE t SET c = ? WHERE id = ? ". Placeholders are bound in
                // order, value first, then the keys.
                if (expression != null) sqlUpdate.append(expression + " ");
                else {
                    sqlUpdate.append("? ");
                }
            }
        }
        return sqlUpdate.toString();
    }

}
