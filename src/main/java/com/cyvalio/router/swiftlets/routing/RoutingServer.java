/*
 * Listens on one port for peer routers and turns each accepted socket into a RoutingConnection.
 * The accept loop runs on the thread pool. It checks the remote host name against optional LIKE
 * patterns, exchanges router names (own name first, then the peer's), and hands the socket to the
 * shared connection manager. Rejected or failed sockets are closed and the loop keeps accepting.
 * The loop ends on the first exception that reaches its outer catch, for example when close()
 * closes the server socket.
 */
package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.net.SocketFactory;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;
import com.cyvalio.swiftlet.trace.TraceSpace;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import de.tordera.toolset.sql.LikeComparator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;

public class RoutingServer implements Runnable
{

  RoutingSwiftletImpl routingSwiftlet = null;

  ThreadpoolSwiftlet threadpoolSwiftlet = null;
  LogSwiftlet logSwiftlet = null;
  TraceSwiftlet traceSwiftlet = null;
  TraceSpace traceSpace = null;

  SocketFactory socketFactory = null;
  ServerSocket serverSocket = null;

  String name = null;

  int port = 0;


  String tracePrefix = null;


  RoutingConnectionManager connectionManager = null;
  /**
   * Null means no restriction; the set exists only while at least one pattern is present.
   */
  HashSet allowedHostListPattern = null;
  boolean compress = false;
  long keepaliveInterval = 0;

  RoutingServer(String name, RoutingSwiftletImpl routingSwiftlet, int port, SocketFactory socketFactory, boolean compress, long keepaliveInterval)
  {

    this.name = name;

    this.routingSwiftlet = routingSwiftlet;

    this.socketFactory = socketFactory;

    this.port = port;
    this.compress = compress;
    this.keepaliveInterval = keepaliveInterval;


    traceSwiftlet = (TraceSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$trace");
    logSwiftlet = (LogSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$log");
    threadpoolSwiftlet = (ThreadpoolSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$threadpool");


    traceSpace = traceSwiftlet.getTraceSpace("kernel");


    tracePrefix = "RoutingServer " + name + ", port=" + port;


    connectionManager = RoutingSwiftletImpl.getConnectionManager();
  }

  String getName()
  {
    return name;
  }


  void start()
    throws Exception
  {
    if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix + ": starting ...");

    // create server socket and run Listener
    serverSocket = socketFactory.createServerSocket(port);
    // start() must run before close(), because the server socket is created here.
    threadpoolSwiftlet.run("sys$routing:swiftlet", "sys$routing/Listener, port=" + port, this);
  }


  synchronized void addHost(String hostListItem)
  {

    // create an hashset for the hostListItem pattern
    if (allowedHostListPattern == null)
      allowedHostListPattern = new HashSet();

    allowedHostListPattern.add(hostListItem);
  }

  /**
   * Removing the last pattern sets the set back to null, which lets every host connect again.
   */
  synchronized void removeHost(String hostListItem)
  {
    allowedHostListPattern.remove(hostListItem);

    // no longer needs the set so delete it
    if (allowedHostListPattern.size() == 0)
      allowedHostListPattern = null;
  }

  /**
   * Grants access when at least one pattern matches; the first match ends the scan. Patterns use
   * SQL LIKE syntax with backslash as the escape character.
   */
  private synchronized boolean isConnectionAllowed(String host)
  {

    // if no pattern defined accept every connection
    if (allowedHostListPattern == null)
      return true;

    boolean matched = false;

    synchronized (allowedHostListPattern)
    {
      for (Iterator iterator = allowedHostListPattern.iterator(); iterator.hasNext();)
      {
        String hostListItem = (String) iterator.next();
        if (LikeComparator.compare(host, hostListItem, '\\'))
        {
          matched = true;
          break;
        }
      }
    }

    return matched;
  }

  void close()
  {
    try
    {
      serverSocket.close();
    } catch (Exception ignored)
    {
    }
  }

  public void run()
  {
    if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix + ": waiting for incoming connections on port: " + port);
    logSwiftlet.logInformation("sys$routing", tracePrefix + ": waiting for incoming connections on port: " + port);

    Socket socket = null;
    String host = null;
    // Shadows the listen-port field: inside the loop it holds the remote peer's port, while the
    // two messages above still report the field's listening port.
    int port;
    Exception error = null;
    while (true)
    {
      try
      {
        // accepts an incoming connection
        socket = serverSocket.accept();

        host = socket.getInetAddress().getHostName();
        port = socket.getPort();


        logSwiftlet.logInformation("sys$routing", tracePrefix + ": incoming connection from " + host + ":" + port);
        if (traceSpace.enabled)
          traceSpace.trace("sys$routing", tracePrefix + ": incoming connection from " + host + ":" + port);


        // The check uses the resolved host name, so the patterns must match names as getHostName()
        // returns them.
        if (isConnectionAllowed(host))
        {
          logSwiftlet.logInformation("sys$routing", tracePrefix + ": incoming connection from " + host + ":" + port + " ACCEPTED!");
          if (traceSpace.enabled)
            traceSpace.trace("sys$routing", tracePrefix + ": incoming connection from " + host + ":" + port + " ACCEPTED, compress=" + compress);


          try
          {
            DataInputStream inputStream = new DataInputStream(socket.getInputStream());
            DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());


            // ouputstrem -> wir schicken den Namen
            outputStream.writeUTF(routingSwiftlet.getRouterName());
            outputStream.flush();


            // inputstream -> Bekommen der Servernamen; a peer that sends none within a keep-alive
            // interval is rejected, so that the next connection is accepted
            socket.setSoTimeout((int) keepaliveInterval);
            String routerName = inputStream.readUTF();
            // The timeout is cleared before the socket is handed to the connection, so later reads
            // by the InboundReader are not bound by it.
            socket.setSoTimeout(0);

            // Neue Instanz Connection
            connectionManager.createConnection(routerName, socket, compress, keepaliveInterval);

          } catch (Exception e)
          {
            logSwiftlet.logError("sys$routing", tracePrefix + ": connection from " + host + ":" + port + " REJECTED! Unable to exchange router names, exception=" + e);
            if (traceSpace.enabled)
              traceSpace.trace("sys$routing", tracePrefix + ": connection from " + host + ":" + port + " REJECTED! Unable to exchange router names, exception=" + e);
            socket.close();
          }

        } else
        {
          logSwiftlet.logError("sys$routing", tracePrefix + ": connection from " + host + ":" + port + " REJECTED! Not allowed to connect");
          if (traceSpace.enabled)
            traceSpace.trace("sys$routing", tracePrefix + ": connection from " + host + ":" + port + " REJECTED! Not allowed to connect");
          socket.close();
        }


      } catch (Exception e)
      {
        error = e;
        break;
      }

    }


    // Reached only after the loop breaks, so error always holds the exception that stopped the
    // listener.
    String s = "error occurred: " + error + ", exiting!";

    logSwiftlet.logWarning("sys$routing", tracePrefix + ": " + s);
    if (traceSpace.enabled)
      traceSpace.trace("sys$routing", tracePrefix + ": " + s);
  }


  public String toString()
  {
    return name;
  }

}
