/*
 * Startup creates the sys$routing queue if needed and a RouteProcessor that takes its messages one
 * at a time and queues them on the RouteExchanger. Connection events and static-route changes are
 * queued on the same exchanger, so route changes are handled one after the other in arrival order.
 * Listeners (RoutingServer) and Connector threads produce the RoutingConnections that the static
 * RoutingConnectionManager reports back as events. After serving each RouteInfo, serveRouteInfo
 * acknowledges it and registers the processor again, which lets the next message through. shutdown
 * reverses startup and tolerates a partly finished startup.
 */
package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.admin.protocol.AdminProtocol;
import com.cyvalio.jms.ObjectMessageImpl;
import com.cyvalio.jms.QueueImpl;
import com.cyvalio.jms.smqp.ProduceMessageRequest;
import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityChangeListener;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.net.SocketFactory;
import com.cyvalio.router.swiftlets.routing.event.ConnectionEvent;
import com.cyvalio.router.swiftlets.routing.event.ConnectionListener;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.queue.MessageProcessor;
import com.cyvalio.swiftlet.queue.QueueHandlerClosedException;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.queue.QueuePullTransaction;
import com.cyvalio.swiftlet.queue.QueueReceiver;
import com.cyvalio.swiftlet.routing.RoutingSwiftlet;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;

import de.tordera.toolset.queue.RunnableQueue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.Message;

/**
 * sys$routing: connects this router with others, through listeners (RoutingServer) and
 * connectors, which retry every retrytime while their connection is down. Neighbours exchange
 * their routes as RouteInfo messages on the queue sys$routing: each router tells a new neighbour
 * about itself and the routes it knows, and passes every route it learns (ADD) or loses (REMOVE)
 * on to its other neighbours, adding itself to the hop list; a route whose hop list holds this
 * router already is a loop and is dropped, and the filters may keep a route from being learnt.
 * A MessageForwarder per destination sends the messages of its outbound queue rt$destination.
 */
public class RoutingSwiftletImpl extends RoutingSwiftlet
  implements ConnectionListener, EntityChangeListener
{
  /**
   * Name of the route exchange queue. A neighbour's copy is addressed as sys$routing@routername.
   */
  static final String ROUTING_QUEUE = "sys$routing";

  /**
   * Static so that package code can reach it through getConnectionManager; each startup replaces
   * it.
   */
  static RoutingConnectionManager connectionManager = null;

  Configuration config = null;
  LogSwiftlet logSwiftlet = null;
  ThreadpoolSwiftlet threadpoolSwiftlet = null;
  QueueManager queueManager = null;
  /**
   * Passed to every MessageForwarder this swiftlet creates.
   */
  boolean roundRobin = false;
  /**
   * Maps a destination router name to its MessageForwarder. Startup adds entries; after that, the
   * exchanger thread changes the map.
   */
  Map routes = new HashMap();
  List servers = new ArrayList();
  List connectors = new ArrayList();
  RouteExchanger exchanger = null;
  QueueReceiver routeReceiver = null;
  /**
   * Each RouteInfo message is acknowledged on this transaction after it is served.
   */
  QueuePullTransaction routeTransaction = null;
  RouteProcessor routeProcessor = null;

  public Configuration getConfigurationTemplate()
  {
    return ConfigFactory.createTemplate();
  }

  static RoutingConnectionManager getConnectionManager()
  {
    return connectionManager;
  }

  String getRouterName()
  {
    return SwiftletManager.getInstance().getRouterName();
  }

  /**
   * The staticRoute flag only takes effect when the forwarder is created; an existing forwarder is
   * returned unchanged, which is why the staticroute event also calls setStaticRoute.
   */
  private MessageForwarder getRoute(String destination, boolean staticRoute)
  {
    MessageForwarder route = (MessageForwarder) routes.get(destination);
    if (route == null)
    {
      route = new MessageForwarder(this, destination, staticRoute, roundRobin);
      routes.put(destination, route);
    }
    return route;
  }

  /**
   * Only queued here; the exchanger thread does the work.
   */
  public void connectionAdded(ConnectionEvent event)
  {
    exchanger.putObject(new Object[]{"added", event.getConnection()});
  }

  public void connectionRemoved(ConnectionEvent event)
  {
    exchanger.putObject(new Object[]{"removed", event.getConnection()});
  }

  /**
   * Sends a route to a neighbour, the hop list of a passed-on route with this router added.
   */
  private void sendRouteInfo(RoutingConnection connection, RouteInfo routeInfo, int type, boolean passOn)
  {
    // Entries from index 1 onward are copied; entry 0 is not. For a hop list [A, B, C] passed on
    // by router R, the copy receives B, then C, then R.
    RouteInfo copy = new RouteInfo(routeInfo.getDestinationRouterName(), type);
    for (int i = 1; i < routeInfo.hopList.size(); i++)
      copy.addServerHop((String) routeInfo.hopList.get(i));
    if (passOn)
      copy.addServerHop(getRouterName());
    try
    {
      ObjectMessageImpl message = new ObjectMessageImpl();
      message.setObject(copy);
      message.setStringProperty(AdminProtocol.MSG_TYPE, AdminProtocol.ROUTEINFO_REQUEST);
      message.setJMSDestination(new QueueImpl(ROUTING_QUEUE + "@" + connection.getRouterName()));
      message.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
      message.setSourceRouter(getRouterName());
      message.setDestRouter(connection.getRouterName());
      // A failed send is only logged, and that neighbour does not learn this route.
      connection.request(new ProduceMessageRequest(0, 0, message, true));
    } catch (Exception e)
    {
      logSwiftlet.logWarning(getName(), "unable to send " + copy + " to " + connection.getRouterName() + ": " + e);
    }
  }

  /**
   * Passes a route on to every other neighbour that is not on its hop list.
   */
  private void passOn(RoutingConnection from, RouteInfo routeInfo, int type)
  {
    // Neither the neighbour the route came from nor any router already on its hop list receives
    // it. For a hop list [X, Y], neighbours W (the source), Y and Z: only Z is sent the route.
    RoutingConnection[] all = connectionManager.getConnections();
    for (int i = 0; i < all.length; i++)
      if (all[i] != from && !routeInfo.isInHopList(all[i].getRouterName()))
        sendRouteInfo(all[i], routeInfo, type, true);
  }

  /**
   * @return false if a filter keeps the route from being learnt
   */
  private boolean isAllowed(RouteInfo routeInfo)
  {
    // A type ending in by_hop tests every hop; any other type tests only hop 0. An exclude type
    // rejects the route on a match; any other type rejects it when there is no match. For example,
    // an exclude, by_hop filter listing B rejects hop list [A, B]. A non-exclude filter listing C
    // rejects [A]. Each filter must pass, so no filters allows every route.
    for (Iterator iter = config.getEntity("filter.routers").getEntities().values().iterator(); iter.hasNext();)
    {
      Entity filter = (Entity) iter.next();
      String type = (String) filter.getProperty("type").getValue();
      Map routers = filter.getEntity("routers").getEntities();
      boolean byHop = type.endsWith("by_hop");
      boolean matches = false;
      for (int i = 0; i < (byHop ? routeInfo.hopList.size() : 1); i++)
        matches |= routers.containsKey(routeInfo.hopList.get(i));
      if (matches == type.startsWith("exclude"))
        return false;
    }
    return true;
  }

  /**
   * Serves the route exchange, one event after the other: connections added and removed, and
   * the RouteInfo messages of the neighbours.
   */
  class RouteExchanger extends RunnableQueue
  {
    /**
     * Each event is an array whose first element names the kind of event. An exception is logged,
     * and the exchanger goes on with the next event.
     */
    public boolean processObject(Object object)
    {
      Object[] event = (Object[]) object;
      try
      {
        if (event[0].equals("added"))
        {
          RoutingConnection connection = (RoutingConnection) event[1];
          // The new neighbour first learns that this router itself is a destination. passOn is
          // false, so this router is not added as a hop.
          sendRouteInfo(connection, new RouteInfo(getRouterName(), RouteInfo.ADD), RouteInfo.ADD, false);
          RoutingConnection[] all = connectionManager.getConnections();
          for (int i = 0; i < all.length; i++)
          {
            // Routes learnt from the other connections are sent to the new one, except those whose
            // hop list already names the new neighbour.
            RouteInfo[] known = all[i] == connection ? new RouteInfo[0] : all[i].getRouteInfos(false);
            for (int j = 0; j < known.length; j++)
              if (!known[j].isInHopList(connection.getRouterName()))
                sendRouteInfo(connection, known[j], RouteInfo.ADD, true);
          }
        } else if (event[0].equals("removed"))
        {
          RoutingConnection connection = (RoutingConnection) event[1];
          // Every route learnt through the lost connection is withdrawn from its forwarder and
          // passed on as REMOVE; a forwarder is dropped once it reports closable.
          RouteInfo[] lost = connection.getRouteInfos(true);
          for (int i = 0; i < lost.length; i++)
          {
            MessageForwarder route = (MessageForwarder) routes.get(lost[i].getDestinationRouterName());
            if (route != null)
            {
              route.removeRoutingConnection(connection);
              if (route.isClosable())
                routes.remove(lost[i].getDestinationRouterName());
            }
            passOn(connection, lost[i], RouteInfo.REMOVE);
          }
        } else if (event[0].equals("staticroute"))
        {
          // Creates the forwarder if missing, then sets or clears its static flag; it is dropped
          // when isClosable reports so.
          MessageForwarder route = getRoute((String) event[1], true);
          route.setStaticRoute(((Boolean) event[2]).booleanValue());
          if (route.isClosable())
            routes.remove(event[1]);
        } else
          serveRouteInfo((ObjectMessageImpl) event[1], (String) event[2]);
      } catch (Exception e)
      {
        logSwiftlet.logError(getName(), "route exchange: " + e);
      }
      return true;
    }
  }

  private void serveRouteInfo(ObjectMessageImpl message, String msgIndex)
    throws Exception
  {
    RouteInfo routeInfo = (RouteInfo) message.getObject();
    RoutingConnection connection = connectionManager.getConnection(message.getSourceRouter());
    // RouteInfos from routers that are not connected, and looping ones that already list this
    // router, are ignored but still acknowledged.
    if (connection != null && !routeInfo.isInHopList(getRouterName()))
    {
      String destination = routeInfo.getDestinationRouterName();
      // An ADD route is learnt only if every filter allows it and addRouteInfo returns true; only
      // then is it passed on.
      if (routeInfo.getType() == RouteInfo.ADD && isAllowed(routeInfo) && connection.addRouteInfo(routeInfo))
      {
        getRoute(destination, false).addRoutingConnection(connection, routeInfo.getServerHops());
        passOn(connection, routeInfo, RouteInfo.ADD);
      } else if (routeInfo.getType() == RouteInfo.REMOVE && routes.containsKey(destination))
      {
        connection.removeRouteInfo(routeInfo.getKey());
        MessageForwarder route = (MessageForwarder) routes.get(destination);
        route.removeRoutingConnection(connection, routeInfo.getServerHops());
        if (route.isClosable())
          routes.remove(destination);
        passOn(connection, routeInfo, RouteInfo.REMOVE);
      }
    }
    // Acknowledging comes before registering again, so each RouteInfo is done with before the next
    // is delivered; without re-registering, no further route messages would arrive.
    routeTransaction.acknowledgeMessage(msgIndex);
    routeTransaction.registerMessageProcessor(routeProcessor);
  }

  /** Hands the RouteInfo messages of the routing queue to the route exchange. */
  class RouteProcessor extends MessageProcessor
  {
    /**
     * Volatile because queue threads read it through isValid.
     */
    volatile boolean closed = false;

    public boolean isValid() { return !closed; }
    public boolean isLongRunner() { return false; }
    public String getDispatchToken() { return "sys$routing"; }
    public String getDescription() { return "sys$routing/RouteProcessor"; }
    public void stop() { closed = true; }
    public void run() {}

    public void processMessage(String msgIndex, Message message)
    {
      // The message index travels with the message, so the exchanger can acknowledge it after
      // serving.
      exchanger.putObject(new Object[]{"routeinfo", message, msgIndex});
    }

    public void processException(Exception exception)
    {
      // A timeout or other error registers the processor again; after stop, or once the queue
      // handler is closed, it gives up.
      if (closed || exception instanceof QueueHandlerClosedException)
        return;
      try
      {
        routeTransaction.registerMessageProcessor(this);
      } catch (Exception ignored)
      {
      }
    }
  }

  /**
   * Connects to another router's listener and exchanges the router names as RoutingServer does;
   * retries every retrytime while the connection is down.
   */
  class Connector implements Runnable
  {
    Entity entity = null;
    volatile boolean closed = false;

    Connector(Entity entity)
    {
      this.entity = entity;
    }

    /**
     * The properties are read once, so changes to the entity do not reach a running connector. The
     * remote side must send its router name first, because this side reads before it writes. The
     * closed flag is seen within 500 ms while connected, or after the retry sleep; an interrupt
     * ends the thread.
     */
    public void run()
    {
      String host = (String) entity.getProperty("hostname").getValue();
      int port = ((Integer) entity.getProperty("port").getValue()).intValue();
      boolean compress = ((Boolean) entity.getProperty("compression.enabled").getValue()).booleanValue();
      long keepalive = ((Long) entity.getProperty("keepalive.interval").getValue()).longValue();
      long retryTime = ((Long) entity.getProperty("retrytime").getValue()).longValue();
      while (!closed)
      {
        Socket socket = null;
        try
        {
          // Loaded by name on every attempt and made with its no-argument constructor.
          SocketFactory factory = (SocketFactory) Class.forName((String) entity.getProperty("socketfactory.class").getValue()).newInstance();
          socket = factory.createSocket(host, port);
          String routerName = new DataInputStream(socket.getInputStream()).readUTF();
          DataOutputStream out = new DataOutputStream(socket.getOutputStream());
          out.writeUTF(getRouterName());
          out.flush();
          RoutingConnection connection = connectionManager.createConnection(routerName, socket, compress, keepalive);
          logSwiftlet.logInformation(getName(), "connector " + entity.getName() + " connected to " + routerName);
          while (!closed && !connection.isClosed())
            Thread.sleep(500);
          connection.close();
        } catch (Exception e)
        {
          // Failures after closing are not logged.
          if (!closed)
            logSwiftlet.logWarning(getName(), "connector " + entity.getName() + " to " + host + ":" + port + ": " + e);
          try
          {
            if (socket != null)
              socket.close();
          } catch (Exception ignored)
          {
          }
        }
        try
        {
          if (!closed)
            Thread.sleep(retryTime);
        } catch (InterruptedException e)
        {
          return;
        }
      }
    }
  }

  private void startServer(Entity e)
    throws Exception
  {
    // The socket factory class needs a no-argument constructor. The server is added to servers
    // only if start succeeds; any exception reaches the caller.
    RoutingServer server = new RoutingServer(e.getName(), this, ((Integer) e.getProperty("port").getValue()).intValue(),
      (SocketFactory) Class.forName((String) e.getProperty("socketfactory.class").getValue()).newInstance(),
      ((Boolean) e.getProperty("compression.enabled").getValue()).booleanValue(),
      ((Long) e.getProperty("keepalive.interval").getValue()).longValue());
    // The keys of hostaccesslist are passed to addHost.
    for (Iterator hosts = e.getEntity("hostaccesslist").getEntities().keySet().iterator(); hosts.hasNext();)
      server.addHost((String) hosts.next());
    server.start();
    servers.add(server);
  }

  private void startConnector(Entity e)
  {
    Connector connector = new Connector(e);
    connectors.add(connector);
    // The connector runs on the thread pool until its closed flag is set.
    threadpoolSwiftlet.run("sys$routing:connector", "sys$routing/Connector " + e.getName(), connector);
  }

  /**
   * A listener, connector or static route made with the command new.
   */
  public void entityAdded(Entity parent, Entity newEntity)
    throws Exception
  {
    // Any parent other than listeners or connectors is taken as the static route list, the only
    // other list this swiftlet watches. Static routes go through the exchanger, so routes is
    // changed only on its thread.
    if (parent.getName().equals("listeners"))
      startServer(newEntity);
    else if (parent.getName().equals("connectors"))
      startConnector(newEntity);
    else
      exchanger.putObject(new Object[]{"staticroute", newEntity.getName(), Boolean.TRUE});
  }

  /**
   * A listener, connector or static route removed with the command delete.
   */
  public void entityRemoved(Entity parent, Entity delEntity)
  {
    if (parent.getName().equals("listeners"))
    {
      for (Iterator iter = servers.iterator(); iter.hasNext();)
      {
        RoutingServer server = (RoutingServer) iter.next();
        // Servers are matched by name; connectors below are matched by entity identity and stop on
        // their own once flagged.
        if (server.getName().equals(delEntity.getName()))
        {
          server.close();
          iter.remove();
        }
      }
    } else if (parent.getName().equals("connectors"))
    {
      for (Iterator iter = connectors.iterator(); iter.hasNext();)
      {
        Connector connector = (Connector) iter.next();
        if (connector.entity == delEntity)
        {
          connector.closed = true;
          iter.remove();
        }
      }
    } else
      exchanger.putObject(new Object[]{"staticroute", delEntity.getName(), Boolean.FALSE});
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
    this.config = config;
    SwiftletManager manager = SwiftletManager.getInstance();
    logSwiftlet = (LogSwiftlet) manager.getSwiftlet("sys$log");
    threadpoolSwiftlet = (ThreadpoolSwiftlet) manager.getSwiftlet("sys$threadpool");
    queueManager = (QueueManager) manager.getSwiftlet("sys$queuemanager");
    roundRobin = ((Boolean) config.getProperty("roundrobin.enabled").getValue()).booleanValue();
    try
    {
      // The exchanger starts before the processor is registered, and before connection events can
      // arrive, because both hand their work to it.
      if (!queueManager.isQueueDefined(ROUTING_QUEUE))
        queueManager.createQueue(ROUTING_QUEUE, null);
      exchanger = new RouteExchanger();
      threadpoolSwiftlet.run("sys$routing:exchanger", "sys$routing/RouteExchanger", exchanger);
      routeReceiver = queueManager.createQueueReceiver(ROUTING_QUEUE, null, null);
      routeTransaction = routeReceiver.createTransaction(false);
      routeProcessor = new RouteProcessor();
      routeTransaction.registerMessageProcessor(routeProcessor);
      connectionManager = new RoutingConnectionManager((EntityList) config.getEntity("usage"));
      connectionManager.addConnectionListener(this);
      // Static routes, then listeners, then connectors. Change listeners are set last, so commands
      // act only on a started swiftlet.
      for (Iterator iter = config.getEntity("staticroute.routers").getEntities().keySet().iterator(); iter.hasNext();)
        getRoute((String) iter.next(), true);
      for (Iterator iter = config.getEntity("listeners").getEntities().values().iterator(); iter.hasNext();)
        startServer((Entity) iter.next());
      for (Iterator iter = config.getEntity("connectors").getEntities().values().iterator(); iter.hasNext();)
        startConnector((Entity) iter.next());
      ((EntityList) config.getEntity("staticroute.routers")).setEntityChangeListener(this);
      ((EntityList) config.getEntity("listeners")).setEntityChangeListener(this);
      ((EntityList) config.getEntity("connectors")).setEntityChangeListener(this);
    } catch (Exception e)
    {
      // Clears away whatever was started before the failure.
      shutdown();
      throw new SwiftletException(e.toString());
    }
  }

  protected void shutdown()
    throws SwiftletException
  {
    // Connectors are flagged rather than interrupted, so each stops at its next check.
    for (int i = 0; i < connectors.size(); i++)
      ((Connector) connectors.get(i)).closed = true;
    connectors.clear();
    for (int i = 0; i < servers.size(); i++)
      ((RoutingServer) servers.get(i)).close();
    servers.clear();
    // These null checks let shutdown run after a startup that failed partway.
    if (connectionManager != null)
    {
      connectionManager.removeAllConnections();
      connectionManager.stop();
    }
    if (routeProcessor != null)
      routeProcessor.stop();
    if (routeReceiver != null)
      routeReceiver.close();
    if (exchanger != null)
      exchanger.stop();
    routes.clear();
  }
}
