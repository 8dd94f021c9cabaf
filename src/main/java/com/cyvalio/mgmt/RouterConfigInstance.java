package com.cyvalio.mgmt;

/**
 * The configuration of a whole router: an entity named like the router whose entities are the
 * configurations of its swiftlets.
 */
public class RouterConfigInstance extends Entity
{
  public RouterConfigInstance(String routerName)
  {
    // The router name serves as both the name and the display name. There is no dynamic object.
    super(routerName, routerName, "Router " + routerName, null);
  }
}
