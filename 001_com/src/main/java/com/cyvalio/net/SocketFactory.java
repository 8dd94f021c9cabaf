package com.cyvalio.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Creates the sockets of the router's listeners.
 */
public interface SocketFactory
{
  public ServerSocket createServerSocket(int port)
    throws IOException;

  /**
   * A server socket bound to one address of this host (all of them for null).
   */
  public ServerSocket createServerSocket(int port, InetAddress bindAddress)
    throws IOException;
}
