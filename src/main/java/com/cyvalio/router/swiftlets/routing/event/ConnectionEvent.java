/*
 * Holds the routing connection that was added or removed, along with the object that fired the
 * event, for delivery to a ConnectionListener.
 */
package com.cyvalio.router.swiftlets.routing.event;

import com.cyvalio.router.swiftlets.routing.RoutingConnection;

import java.util.EventObject;

/**
 * A routing connection was added or removed.
 */
public class ConnectionEvent extends EventObject
{
  RoutingConnection connection = null;

  public ConnectionEvent(Object source, RoutingConnection connection)
  {
    super(source);
    this.connection = connection;
  }

  public RoutingConnection getConnection()
  {
    return connection;
  }
}
