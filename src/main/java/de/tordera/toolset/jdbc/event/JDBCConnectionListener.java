package de.tordera.toolset.jdbc.event;

import java.util.EventListener;

/**
 * If an instance of this class is registered with a JDBCConnectionRegistry,
 * it will be notified about changes of the JDBC connection at runtime.
 */
public interface JDBCConnectionListener
       extends EventListener
  {
  //**************************************************************************************************
  //** Public and Protected Interface
  //**************************************************************************************************
  /**
   * This routine is invoked when a change of a JDBC connection occurs.
   * @param jce event objects containing the originating connection registry
   * and the changed connection status.
   */
  public void performJDBCConnectionAction(JDBCConnectionEvent jce);
  }
