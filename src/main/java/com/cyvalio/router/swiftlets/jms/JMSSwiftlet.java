/*
 * Runs the JMS listeners: startup loads the challenge-response factory and starts a Listener on a
 * thread-pool thread for each configured listener entity. It then registers a change listener, so
 * listener entities added or removed later start or close a Listener. Each Listener accepts
 * sockets in a loop and refuses hosts outside its host access list or connections beyond
 * maxconnections. Otherwise it wraps the socket in a JMSConnection published as a usage entity.
 * The client id set is shared by all connections, and shutdown closes the listeners, then every
 * connection in the usage list, and forgets all client ids.
 */
package com.cyvalio.router.swiftlets.jms;

import com.cyvalio.auth.ChallengeResponseFactory;
import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityChangeListener;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.net.SocketFactory;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;

import de.tordera.toolset.sql.LikeComparator;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jms.InvalidClientIDException;

/**
 * sys$jms: a listener per entry of the listeners list accepts JMS connections from the hosts of
 * its host access list (all hosts when it is empty), up to maxconnections (-1: no limit). Each
 * connection has a usage entity while it lives. The client ids in use are registered here.
 */
public class JMSSwiftlet extends Swiftlet
{
  Configuration config = null;
  EntityList usageList = null;
  ChallengeResponseFactory crFactory = null;
  LogSwiftlet logSwiftlet = null;
  ThreadpoolSwiftlet threadpool = null;
  /**
   * Client ids in use by all connections of the router, changed through the synchronized add and
   * remove methods.
   */
  Set clientIds = new HashSet();
  /**
   * One running Listener per listener entity; entityRemoved finds the one to close by entity
   * identity.
   */
  List listeners = new ArrayList();

  public Configuration getConfigurationTemplate()
  {
    return ConfigFactory.createTemplate();
  }

  public ChallengeResponseFactory getChallengeResponseFactory()
  {
    return crFactory;
  }

  public synchronized void addClientId(String clientId)
    throws InvalidClientIDException
  {
    // Set.add returns false for a duplicate, so adding "c1" a second time while it is still
    // registered throws.
    if (!clientIds.add(clientId))
      throw new InvalidClientIDException("client id is in use: " + clientId);
  }

  public synchronized void removeClientId(String clientId)
  {
    clientIds.remove(clientId);
  }

  void removeConnection(JMSConnection connection)
  {
    // The connection is the dynamic object of its usage entity; dropping the entity frees a slot
    // counted against maxconnections.
    usageList.removeDynamicEntity(connection);
  }

  /** Accepts the connections of one listener entry. */
  class Listener implements Runnable
  {
    Entity entity = null;
    ServerSocket serverSocket = null;
    /**
     * Read from keepalive.interval and passed to each accepted JMSConnection.
     */
    long keepaliveInterval = 0;
    /**
     * Volatile because close runs on a different thread from the accept loop.
     */
    volatile boolean closed = false;

    Listener(Entity entity)
      throws Exception
    {
      this.entity = entity;
      int port = ((Integer) entity.getProperty("port").getValue()).intValue();
      String bindAddress = (String) entity.getProperty("bindaddress").getValue();
      // The factory class is loaded by name and built with its no-argument constructor, so each
      // listener entry can use a different factory.
      SocketFactory factory = (SocketFactory) Class.forName((String) entity.getProperty("socketfactory.class").getValue()).newInstance();
      keepaliveInterval = ((Long) entity.getProperty("keepalive.interval").getValue()).longValue();
      // A null bindaddress property passes a null address to the factory.
      serverSocket = factory.createServerSocket(port, bindAddress == null ? null : InetAddress.getByName(bindAddress));
    }

    boolean isAllowed(Socket socket)
    {
      // The keys of the host access list's entities serve as patterns, matched with SQL LIKE rules
      // and backslash as escape, against both the numeric address and the host name.
      Set hosts = entity.getEntity("hostaccesslist").getEntities().keySet();
      for (Iterator iter = hosts.iterator(); iter.hasNext();)
      {
        String pattern = (String) iter.next();
        if (LikeComparator.compare(socket.getInetAddress().getHostAddress(), pattern, '\\')
            || LikeComparator.compare(socket.getInetAddress().getHostName(), pattern, '\\'))
          return true;
      }
      return hosts.isEmpty();
    }

    public void run()
    {
      logSwiftlet.logInformation(getName(), "listener " + entity.getName() + " accepts connections on port " + serverSocket.getLocalPort());
      while (!closed)
      {
        try
        {
          Socket socket = serverSocket.accept();
          // maxconnections is read again for every accepted socket, so a changed value applies to
          // the next connection.
          int max = ((Integer) config.getProperty("maxconnections").getValue()).intValue();
          if (!isAllowed(socket))
          {
            logSwiftlet.logWarning(getName(), "connection from " + socket.getInetAddress() + " refused: host not allowed");
            socket.close();
          } else if (max != -1 && usageList.getEntities().size() >= max)
          {
            // The limit counts the usage entities of all listeners; with maxconnections 2 and two
            // live connections, a third socket is closed at once.
            logSwiftlet.logWarning(getName(), "connection from " + socket.getInetAddress() + " refused: maxconnections reached");
            socket.close();
          } else
          {
            // The usage entity exists before the connection because the connection is built with
            // it; it gets its name from the connection and joins the list only after its commands
            // exist.
            Entity usage = usageList.createEntity();
            JMSConnection connection = new JMSConnection(usage, socket, false, keepaliveInterval);
            usage.setName(connection.toString());
            usage.setDynamicObject(connection);
            usage.createCommands();
            usageList.addEntity(usage);
          }
        } catch (Exception e)
        {
          // Closing the server socket makes accept throw; once closed is set, that exception is
          // expected and not logged.
          if (!closed)
            logSwiftlet.logError(getName(), "listener " + entity.getName() + ": " + e);
        }
      }
    }

    void close()
    {
      // The flag is set before the socket closes so the loop treats the resulting accept failure
      // as the end.
      closed = true;
      try
      {
        serverSocket.close();
      } catch (Exception ignored)
      {
      }
    }
  }

  private void startListener(Entity entity)
    throws Exception
  {
    // Constructing the Listener opens its server socket, so a bad port or address throws here
    // before any thread starts.
    Listener listener = new Listener(entity);
    listeners.add(listener);
    threadpool.run("sys$jms:listener", "sys$jms/Listener " + entity.getName(), listener);
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
    this.config = config;
    usageList = (EntityList) config.getEntity("usage");
    logSwiftlet = (LogSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$log");
    threadpool = (ThreadpoolSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$threadpool");
    try
    {
      crFactory = (ChallengeResponseFactory) Class.forName((String) config.getProperty("crfactory.class").getValue()).newInstance();
      // Listeners configured at startup are started first; the change listener registered next
      // handles entities added or removed afterwards.
      for (Iterator iter = config.getEntity("listeners").getEntities().values().iterator(); iter.hasNext();)
        startListener((Entity) iter.next());
      ((EntityList) config.getEntity("listeners")).setEntityChangeListener(new EntityChangeListener()
      {
        public void entityAdded(Entity parent, Entity newEntity)
          throws Exception
        {
          startListener(newEntity);
        }

        public void entityRemoved(Entity parent, Entity delEntity)
        {
          for (Iterator iter = listeners.iterator(); iter.hasNext();)
          {
            Listener listener = (Listener) iter.next();
            // Matched by identity of the removed entity; the closed Listener's loop ends once its
            // accept fails.
            if (listener.entity == delEntity)
            {
              listener.close();
              iter.remove();
            }
          }
        }
      });
    } catch (Exception e)
    {
      // On any startup failure, whatever was already started is closed again before the error is
      // reported.
      shutdown();
      throw new SwiftletException(e.toString());
    }
  }

  protected void shutdown()
    throws SwiftletException
  {
    // Listeners are closed before the connections they accepted.
    for (int i = 0; i < listeners.size(); i++)
      ((Listener) listeners.get(i)).close();
    listeners.clear();
    for (Iterator iter = usageList.getEntities().values().iterator(); iter.hasNext();)
      ((JMSConnection) ((Entity) iter.next()).getDynamicObject()).close();
    clientIds.clear();
  }
}
