/*
 * Keeps the set of live routing connections, each keyed by peer router name. It also mirrors each
 * connection as a management entity and notifies listeners when a connection is added or removed.
 * createConnection refuses the local router's own name and any name already connected. Objects
 * queued to this RunnableQueue run on a thread-pool thread and are removed through processObject.
 * All connection state is guarded by the connections list's monitor, while listener calls hold the
 * listeners monitor.
 */
package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.router.swiftlets.routing.event.ConnectionEvent;
import com.cyvalio.router.swiftlets.routing.event.ConnectionListener;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;

import de.tordera.toolset.queue.RunnableQueue;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RoutingConnectionManager extends RunnableQueue
{

  ThreadpoolSwiftlet threadpoolSwiftlet = null;

  ArrayList connections = new ArrayList();
  HashMap connByName = new HashMap();
  ArrayList listeners = new ArrayList();
  EntityList usageList = null;
  String localRouterName = null;

  RoutingConnectionManager(EntityList usageList)
    throws Exception
  {
    this.usageList = usageList;
    localRouterName = SwiftletManager.getInstance().getRouterName();

    threadpoolSwiftlet = (ThreadpoolSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$threadpool");

    // Starts the queue's processing thread, which calls processObject for each queued object.
    threadpoolSwiftlet.run("sys$routing:connmgr", "sys$routing/RoutingConnectionManager", this);
  }

  RoutingConnection createConnection(String routerName, Socket socket, boolean compress, long keepaliveInterval)
    throws Exception
  {
    // check if there is an physical connection with this router name
    RoutingConnection conn = null;
    synchronized (connections)
    {
      // Rejects a peer that claims the local router's own name or a name that already has a
      // connection; the throw happens before any connection object is built.
      if (routerName.equals(localRouterName) || connByName.containsKey(routerName))
        throw new Exception("Router '" + routerName + "' is already connected. Connection REJECTED!");


      // create a new entity
      Entity connUsage = usageList.createEntity();

      // creates an connection
      conn = new RoutingConnection(routerName, socket, compress, keepaliveInterval);

      connections.add(conn);
      connByName.put(routerName, conn);


      // -----------------------------------------------------
      // fuer management
      // -----------------------------------------------------
      connUsage.setName(conn.toString());
      connUsage.setDynamicObject(conn);
      connUsage.createCommands();

      // The router name property is unlocked just long enough to set it, then left read-only.
      Property prop = connUsage.getProperty("routername");
      prop.setReadOnly(false);
      prop.setValue(routerName);
      prop.setReadOnly(true);

      prop = connUsage.getProperty("connecttime");
      prop.setValue(new Date().toString());
      prop.setReadOnly(true);

      usageList.addEntity(connUsage);
      // -----------------------------------------------------


    }

    // Fired after the lock on connections is released, so listeners may call back into this
    // manager.
    fireConnectionEvent("connectionAdded", new ConnectionEvent(this, conn));

    return conn;
  }

  RoutingConnection getConnection(String routerName)
  {
    RoutingConnection conn = null;
    synchronized (connections)
    {
      conn = (RoutingConnection) connByName.get(routerName);
    }

    return conn;
  }

  RoutingConnection[] getConnections()
  {
    synchronized (connections)
    {
      RoutingConnection[] conns = new RoutingConnection[connections.size()];
      for (int i = 0; i < conns.length; i++)
        conns[i] = (RoutingConnection) connections.get(i);
      return conns;
    }
  }

  void removeConnection(RoutingConnection conn)
  {
    // The management entity is looked up by the connection object itself and removed before the
    // maps are updated.
    usageList.removeDynamicEntity(conn);
    synchronized (connections)
    {
      connections.remove(conn);
      connByName.remove(conn.getRouterName());
    }
    // The connection is closed only if it is still open, because close may already have been
    // started elsewhere.
    if (!conn.isClosed())
      conn.close();
    fireConnectionEvent("connectionRemoved", new ConnectionEvent(this, conn));
  }

  /**
   * Closes every open connection and clears all maps and listeners; no connectionRemoved events
   * are fired.
   */
  void removeAllConnections()
  {
    synchronized (connections)
    {
        for(int i=0;i<connections.size();i++)
        {
            RoutingConnection cx = (RoutingConnection)connections.get(i);
            if (cx != null) {
            	if (!cx.isClosed())
            		cx.close();
            }
        }
        connections.clear();
        connByName.clear();
        listeners.clear();
    }

  }


  public boolean processObject(Object obj)
  {

    removeConnection((RoutingConnection) obj);
    return true;
  }

  void addConnectionListener(ConnectionListener l)
  {
    synchronized (listeners)
    {
      listeners.add(l);
    }
  }

  void removeConnectionListener(ConnectionListener l)
  {
    synchronized (listeners)
    {
      listeners.remove(l);
    }
  }

  private void fireConnectionEvent(String name, ConnectionEvent e)
  {
    synchronized (listeners)
    {
      for (int i = 0; i < listeners.size(); i++)
      {
        ConnectionListener l = (ConnectionListener) listeners.get(i);
        // Only the two event names used in this class are dispatched; any other name calls no
        // listener.
        if (name.equals("connectionAdded"))
          l.connectionAdded(e);
        else if (name.equals("connectionRemoved"))
          l.connectionRemoved(e);
      }
    }
  }

}
