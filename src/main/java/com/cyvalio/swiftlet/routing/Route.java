package com.cyvalio.swiftlet.routing;

/**
 * The route to one destination router.
 */
public abstract class Route
{
  /**
   * The router this route leads to; there is one route per destination.
   */
  public abstract String getDestination();

  public abstract boolean isActive();
}
