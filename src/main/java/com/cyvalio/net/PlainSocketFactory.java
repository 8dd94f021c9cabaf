/*
 * Creates plain, unencrypted java.net TCP sockets: server sockets on a port, optionally bound to
 * one local address, and client sockets to a host and port.
 */
package com.cyvalio.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Plain TCP sockets.
 */
public class PlainSocketFactory implements SocketFactory
{
  public ServerSocket createServerSocket(int port)
    throws IOException
  {
    return new ServerSocket(port);
  }

  public ServerSocket createServerSocket(int port, InetAddress bindAddress)
    throws IOException
  {
    // Backlog of 50 queued connections; a null bindAddress makes java.net.ServerSocket accept on
    // every local address.
    return new ServerSocket(port, 50, bindAddress);
  }

  public Socket createSocket(String host, int port)
    throws IOException
  {
    return new Socket(host, port);
  }
}
