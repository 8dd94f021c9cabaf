/*
 * Keeps one process-wide JDBC Connection behind a lazily created singleton and notifies registered
 * JDBCConnectionListeners when it is set or closed. setConnection and closeConnection each build a
 * JDBCConnectionEvent carrying whether the connection is open at that moment, then hand it to
 * every listener in registration order on the calling thread. isConnected asks the Connection
 * itself, so it also sees closes made outside the registry.
 */
package de.tordera.toolset.jdbc;

import de.tordera.toolset.jdbc.event.JDBCConnectionEvent;
import de.tordera.toolset.jdbc.event.JDBCConnectionListener;

import java.sql.Connection;
import java.util.Vector;

/**
 * The JDBCConnectionRegistry holds the shared database connection.
 */
public class JDBCConnectionRegistry
  {
  private static JDBCConnectionRegistry instance = null;
  Connection connection = null;
  Vector listeners = new Vector();
  boolean connected = false;


  private JDBCConnectionRegistry()
    {
    }


  public static JDBCConnectionRegistry Singleton()
    {
    // The instance is created on the first call; every later call returns that same object.
    if (instance == null)
      instance = new JDBCConnectionRegistry();
    return instance;
    }


  public void setConnection(Connection conn)
                     throws java.sql.SQLException
    {
    // A null argument is rejected before the field changes, so the previous connection stays
    // registered and no event fires.
    if (conn == null)
      throw new IllegalArgumentException("connection must be != null");
    connection = conn;
    fireJDBCConnectionEvent(new JDBCConnectionEvent(this,!conn.isClosed()));
    }


  public Connection getConnection()
    {
    return connection;
    }


  public void closeConnection()
                        throws java.sql.SQLException
    {
    if (connection == null)
      return;
    connection.close();
    // The event is built after close(), so its flag reports the state after closing.
    fireJDBCConnectionEvent(new JDBCConnectionEvent(this,!connection.isClosed()));
    }


  public boolean isConnected()
                      throws java.sql.SQLException
    {
    if (connection == null)
      return false;
    else
      return !connection.isClosed();
    }


  public void addJDBCConnectionListener(JDBCConnectionListener listener)
    {
    listeners.addElement(listener);
    }


  public void removeJDBCConnectionListener(JDBCConnectionListener listener)
    {
    listeners.removeElement(listener);
    }


  private void fireJDBCConnectionEvent(JDBCConnectionEvent jce)
    {
    for (int i=0;i<listeners.size();i++)
      ((JDBCConnectionListener)listeners.elementAt(i)).performJDBCConnectionAction(jce);
    }
  }
