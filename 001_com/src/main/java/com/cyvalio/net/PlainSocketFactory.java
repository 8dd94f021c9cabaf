package com.cyvalio.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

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
    return new ServerSocket(port, 50, bindAddress);
  }
}
