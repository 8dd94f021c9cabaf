package com.cyvalio.swiftlet.routing.event;

import java.util.EventObject;

/**
 * A destination router became reachable or unreachable.
 */
public class RoutingEvent extends EventObject
{
  /**
   * Only the destination is carried; the name given to fireRoutingEvent says which change
   * happened.
   */
  String destination = null;

  public RoutingEvent(Object source, String destination)
  {
    super(source);
    this.destination = destination;
  }

  public String getDestination()
  {
    return destination;
  }
}
