/*
 * Tests that a listener on the shared JDBC connection registry hears one event when a connection
 * is set and one when it is closed, in that order. It uses an in-memory H2 database.
 */
package de.tordera.toolset.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordera.toolset.jdbc.event.JDBCConnectionEvent;
import de.tordera.toolset.jdbc.event.JDBCConnectionListener;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JDBCConnectionRegistryTest {

  @Test
  public void listenersHearConnectAndClose() throws Exception {
    // Keeps the isConnected flag of each event in arrival order.
    final List<Boolean> events = new ArrayList<Boolean>();
    JDBCConnectionListener l = new JDBCConnectionListener() {
      public void performJDBCConnectionAction(JDBCConnectionEvent event) {
        events.add(event.isConnected());
      }
    };
    JDBCConnectionRegistry registry = JDBCConnectionRegistry.Singleton();
    registry.addJDBCConnectionListener(l);
    // An in-memory H2 database needs no server or files.
    registry.setConnection(DriverManager.getConnection("jdbc:h2:mem:registry"));
    assertTrue(registry.isConnected());
    registry.closeConnection();
    assertFalse(registry.isConnected());
    // The registry is a singleton, so the listener is removed before other tests use it.
    registry.removeJDBCConnectionListener(l);
    assertEquals("[true, false]", events.toString());
  }
}
