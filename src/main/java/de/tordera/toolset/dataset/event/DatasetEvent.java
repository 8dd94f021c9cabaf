package de.tordera.toolset.dataset.event;

import java.util.EventObject;

/**
 *
 * Class handles events fired by datasets.<p>
 *
 */

public class DatasetEvent extends EventObject {

  /**
   * Type codes are not contiguous: ROW_DELETED is 21, so a switch or range check over types must
   * list each code rather than assume 0 to 8.
   */
  public final static int DATASET_CHANGED = 0;
  public final static int ROW_CHANGED = 1;
  public final static int ROWS_CHANGED = 2;
  public final static int ROW_DELETED = 21;
  public final static int DATASET_LOAD_BEGIN = 3;
  public final static int DATASET_LOAD_END = 4;
  public final static int DATASET_LOAD_PROGRESS = 5;
  public final static int DATASET_DYNAMIC_NO_DATA = 6;
  public final static int DATASET_CLOSED = 7;
  public final static int DATASET_CLOSING = 8;

  /**
   * Fields default to 0 and false, so an event built with the five-argument constructor always
   * reports isUp() as false.
   */
  int type = 0;
  int fromRow = 0;
  int toRow = 0;
  int amount = 0;
  boolean up = false;

  /**
   * Constructor.<p>
   *
   * @param source the source generating the event.
   * @param type type of event.
   * @param fromRow the first row for a change is affected (valid for type ROW_CHANGED).
   * @param toRow the last row for a change is affected (valid for type ROWS_CHANGED).
   * @param amount the amount of data loaded so far (only valid for type DATASET_LOAD_PROGRESS).
   */

  public DatasetEvent(Object source,int type,int fromRow,int toRow,int amount) {
    super(source);
    this.type=type;
    this.fromRow=fromRow;
    this.toRow=toRow;
    this.amount=amount;    
  }

  /**
   * Constructor.<p>
   *
   * @param source the source generating the event.
   * @param type type of event.
   * @param fromRow the first row for a change is affected (valid for type ROW_CHANGED).
   * @param toRow the last row for a change is affected (valid for type ROWS_CHANGED).
   * @param amount the amount of data loaded so far (only valid for type DATASET_LOAD_PROGRESS).
   * @param up true if data is added at the upper end of the buffer, false if new data is added at the lower end.
   */
  
  public DatasetEvent(Object source,int type,int fromRow,int toRow,int amount, boolean up) {
    // Delegates first so source, type, rows and amount are set the same way as in the shorter
    // constructor.
    this(source, type, fromRow, toRow, amount);
    this.up=up;
  }
  
  /**
   * Get event type.<p>
   *
   * @return type of event.
   */

  public int getType() {
    return type;
  }

  /**
   * Get first row affected (valid for event type ROW_CHANGED).<p>
   *
   * @return first row affected
   */

  public int getFromRow() {
    // Returns -1 only for DATASET_CHANGED; every other type, including load and close events,
    // returns the stored fromRow.
    return type==DATASET_CHANGED?-1:fromRow;
  }

  /**
   * Get last row affected (valid for event type ROWS_CHANGED).<p>
   *
   * @return last row affected
   */

  public int getToRow() {
    // Returns the stored toRow only for ROWS_CHANGED and -1 for every other type, so a single-row
    // change must be read through getFromRow.
    return type==ROWS_CHANGED?toRow:-1;
  }

  /**
   * Get amount of data buffered in dataset (only valid for event type DATASET_LOAD_PROGRESS).<p>
   *
   * @return amount of data buffered.
   */

  public int getAmount() {
    // Returned as stored for every type, so the value has meaning only when the sender filled it
    // in.
    return amount;
  }
  
  /**
   * Method determines if the event is fired because data is added at the upper end
   * of the dynamic data buffer.
   * 
   * @return true if data has been added at the end of the data buffer, false
   * if data has been added at the beginning of the data buffer.
   */
  
  public boolean isUp() {
    return up;
  }
}
