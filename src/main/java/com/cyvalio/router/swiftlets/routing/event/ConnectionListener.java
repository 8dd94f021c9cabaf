/*
 * Receives ConnectionEvents, with one method for an added routing connection and one for a removed
 * one.
 */
package com.cyvalio.router.swiftlets.routing.event;

import java.util.EventListener;

public interface ConnectionListener extends EventListener
{
  public void connectionAdded(ConnectionEvent event);

  public void connectionRemoved(ConnectionEvent event);
}
