package com.cyvalio.swiftlet.routing;

import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.routing.event.RoutingEvent;

/**
 * sys$routing: routes messages to other routers.
 */
public abstract class RoutingSwiftlet extends Swiftlet
{
  /**
   * Tells that a destination was activated or deactivated; the router logs it.
   */
  public void fireRoutingEvent(String name, RoutingEvent event)
  {
    // The log swiftlet is looked up on every event; without sys$log the event is dropped and no
    // line is written.
    LogSwiftlet logSwiftlet = (LogSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$log");
    if (logSwiftlet != null)
      logSwiftlet.logInformation(getName(), name + ": " + event.getDestination());
  }
}
