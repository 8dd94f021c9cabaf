/*
 * Describes a route to a destination router as a hop list that starts with the destination and
 * grows as routers are appended, along with a key that joins the same names with ';'. Example:
 * RouteInfo(r3, ADD), addServerHop(r2) and addServerHop(r1) give hopList [r3, r2, r1], key
 * r3;r2;r1, getServerHops 2 and getNextHop r2.
 */
package com.cyvalio.router.swiftlets.routing;

import java.io.Serializable;
import java.util.ArrayList;

final class RouteInfo implements Serializable
{
  public static final int ADD = 0;
  public static final int REMOVE = 1;

  String destinationRouterName;
  int type = ADD;
  ArrayList hopList = new ArrayList();
  /**
   * Extended along with hopList, so getKey always reflects the whole path.
   */
  StringBuffer key = new StringBuffer();

  RouteInfo(String destinationRouterName, int type)
  {
    this.destinationRouterName = destinationRouterName;
    this.type = type;
    hopList.add(destinationRouterName);
    key.append(destinationRouterName);
  }

  int getType()
  {
    return type;
  }

  void setType(int type)
  {
    this.type = type;
  }

  String getDestinationRouterName()
  {
    return destinationRouterName;
  }

  /**
   * Needs at least one added hop: with only the destination in the list, the index is -1 and get
   * throws.
   */
  String getNextHop()
  {
    // The next hop is the entry before the last one in the hop list.
    return ((String) hopList.get(hopList.size() - 2));
  }

  synchronized int getServerHops()
  {
    return (hopList.size() - 1);
  }

  synchronized void addServerHop(String routerName)
  {
    hopList.add(routerName);
    key.append(";");
    key.append(routerName);
  }

  synchronized boolean isInHopList(String routerName)
  {
    boolean found = false;
    for (int i = 0; i < hopList.size(); i++)
    {
      if (((String) hopList.get(i)).equals(routerName))
      {
        found = true;
        break;
      }
    }
    return (found);
  }

  String getKey()
  {
    return (key.toString());
  }

  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append("[RouteInfo, ");
    b.append(type == ADD ? "ADD" : "REMOVE");
    b.append(" key=");
    b.append(getKey());
    b.append(" destRouterName=");
    b.append(destinationRouterName);
    b.append(" hopList=");
    b.append(hopList);
    b.append("]");
    return b.toString();
  }
}
