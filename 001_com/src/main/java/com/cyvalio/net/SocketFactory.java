package com.cyvalio.net;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Creates the sockets of the router's listeners.
 */
public interface SocketFactory
{
  public ServerSocket createServerSocket(int port)
    throws IOException;
}
