package com.cyvalio.swiftlet;

import com.cyvalio.mgmt.Configuration;

/**
 * A kernel service of the router. The SwiftletManager creates it, applies the router config onto
 * its configuration template, starts it and, at the end, shuts it down.
 */
public abstract class Swiftlet
{
  /**
   * Null until SwiftletManager assigns the config's swiftlet name, which happens just before it
   * asks for the template.
   */
  String name = null;

  public String getName()
  {
    return name;
  }

  public abstract Configuration getConfigurationTemplate();

  protected abstract void startup(Configuration config)
    throws SwiftletException;

  protected abstract void shutdown()
    throws SwiftletException;
}
