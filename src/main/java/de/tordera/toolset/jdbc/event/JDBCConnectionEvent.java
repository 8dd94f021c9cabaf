package de.tordera.toolset.jdbc.event;

import java.util.EventObject;

/**
 * The JDBCConnectionEvent describes a change of a database connection's status.
 */
public class JDBCConnectionEvent
           extends EventObject
  {
  /**
   * Snapshot of the open state taken when the event was created; it does not follow later changes
   * of the connection.
   */
  boolean connected;

  //**************************************************************************************************
  //** Public and Protected Interface
  //**************************************************************************************************


  /**
   * Generate a new JDBCConnectionEvent.
   * @param source the originating object.
   * @param connected set true if the JDBC connection is open.
   */
  public JDBCConnectionEvent(Object source, boolean connected)
    {
    super(source);
    this.connected = connected;
    }


  /**
   * Check whether the JDBC connection is open.
   * @return true if the JDBC connection is open.
   */
  public boolean isConnected()
    {
    return connected;
    }
  }
