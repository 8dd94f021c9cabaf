package com.cyvalio.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Creates the sockets of the router's listeners and of the clients that connect to them.
 */
public interface SocketFactory
{
  /**
   * The socketfactory.class properties name an implementation by its class. Their default here is
   * PlainSocketFactory.
   */
  public ServerSocket createServerSocket(int port)
    throws IOException;

  /**
   * A server socket bound to one address of this host (all of them for null).
   */
  public ServerSocket createServerSocket(int port, InetAddress bindAddress)
    throws IOException;

  public Socket createSocket(String host, int port)
    throws IOException;
}
