package de.tordera.toolset.dataset.jdbc;

import javax.swing.JFrame;

/**
 *
 * Base class to set up filters on columns of database tables.<p>
 *
 */
public abstract class DatasetColumnFilter {

  /**
   * The column name is placed into SQL text as given by subclasses, without quoting.
   */
  String columnName=null;
  /**
   * Null unless set; subclasses that use it set a default in their constructors.
   */
  String operator=null;
  /**
   * Filters start disabled; this flag is only stored here and does not change what
   * getFilterSQLCondition returns.
   */
  boolean enabled=false;

  /**
   * Constructor.<p>
   *
   * @param columnName the name of the field on which a filter is applied.
   */

  protected DatasetColumnFilter(String columnName) {
    this.columnName=columnName;
  }

  /**
   * Get name of table field used to apply filter.<p>
   *
   * @return name of field to filter on
   */

  public String getColumnName() {
    return columnName;
  }

  /**
   * Method enables or disables a filter.<p>
   *
   * @param flag true to apply filter, false to disable.
   */

  public void setFilterEnabled(boolean flag) {
    enabled=flag;
  }

  /**
   * Set operator to used in filter condition (i.e. <, >, =). May be null of
   * no operator is used.<p>
   *
   * @param oper operator to apply.
   */

  public void setOperator(String oper) {
    operator=oper;
  }

  /**
   * Get operator to be used in filter condition.<p>
   *
   * @return operator to apply.
   */

  public String getOperator() {
    return operator;
  }

  /**
   * Method returns true if filter is applied.<p>
   *
   * @return true if filter is applied, false otherwise.
   */

  public boolean isFilterEnabled() {
    return enabled;
  }

  /**
   * Method will call a filter dialog.<p>
   *
   * @param parent the parent to use for this dialog.
   */

  public abstract void invokeFilterDialog(JFrame parent);

  /**
   * Method will return filter value in form of SQL condition.<p>
   *
   * @return filter value.
   */

  public abstract String getFilterSQLCondition();
}
