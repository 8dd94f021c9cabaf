package com.cyvalio.swiftlet.jndi;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;

/**
 * sys$jndi: the names under which the router's queue objects can be looked up. No queue object is
 * registered by the router yet, so deregistering has nothing to remove.
 */
public class JNDISwiftlet extends Swiftlet
{
  /**
   * No properties, so the template carries only the metadata.
   */
  public Configuration getConfigurationTemplate()
  {
    MetaData meta = new MetaData("JNDI Swiftlet", "IIT GmbH, Bremen/Germany", "1.2", "Registers Queue Objects");
    meta.setName("sys$jndi");
    meta.setClassName(JNDISwiftlet.class.getName());
    return new Configuration(meta);
  }

  /**
   * Does nothing, so it may be called with any queue name.
   */
  public void deregisterJNDIQueueObject(String queueName)
  {
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
  }

  protected void shutdown()
    throws SwiftletException
  {
  }
}
