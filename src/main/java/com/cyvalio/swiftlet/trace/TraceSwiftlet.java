/*
 * Keeps one TraceSpace per name and drives each space's enabled flag from the configuration.
 * getConfigurationTemplate declares the "spaces" list, whose entries carry a Boolean "enabled"
 * property that defaults to false. startup applies every configured entry and then follows entries
 * as they are added or removed, and shutdown switches every known space off. Spaces are created on
 * first lookup, so a caller may hold a space whose configuration entry does not exist yet.
 */
package com.cyvalio.swiftlet.trace;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityChangeListener;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;
import com.cyvalio.mgmt.PropertyChangeAdapter;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * sys$trace: trace spaces by name (kernel, protocol), each switched on by its "enabled" property
 * in the config's spaces list.
 */
public class TraceSwiftlet extends Swiftlet
{
  /**
   * Holds name to TraceSpace; entries are put only through getTraceSpace, which synchronizes on
   * this.
   */
  Map spaces = new HashMap();

  public Configuration getConfigurationTemplate()
  {
    MetaData meta = new MetaData("Trace Swiftlet", "IIT GmbH, Bremen/Germany", "1.2", "Traces Router Activity");
    meta.setName("sys$trace");
    meta.setClassName(TraceSwiftlet.class.getName());
    Configuration config = new Configuration(meta);
    Entity space = new Entity("spaces", "Trace Space", "Trace Space", null);
    Property prop = new Property("enabled");
    prop.setType(Boolean.class);
    prop.setDisplayName("Enabled");
    prop.setDescription("Trace Space enabled");
    prop.setDefaultValue(Boolean.FALSE);
    space.addProperty(prop.getName(), prop);
    config.addEntity(new EntityList("spaces", "Trace Spaces", "Trace Spaces", null, space));
    return config;
  }

  /**
   * Returns the same instance for a name on each call and creates a disabled one on the first
   * call; synchronized so that two threads asking for a new name at once get the same object.
   */
  public synchronized TraceSpace getTraceSpace(String name)
  {
    TraceSpace space = (TraceSpace) spaces.get(name);
    if (space == null)
    {
      space = new TraceSpace(name);
      spaces.put(name, space);
    }
    return space;
  }

  /**
   * The trace space of a spaces entry takes the entry's enabled value, now and when it changes.
   */
  private void startSpace(Entity e)
  {
    final TraceSpace space = getTraceSpace(e.getName());
    Property prop = e.getProperty("enabled");
    // The current value is copied here because the listener below fires only on later changes.
    space.enabled = ((Boolean) prop.getValue()).booleanValue();
    prop.setPropertyChangeListener(new PropertyChangeAdapter(space)
    {
      public void propertyChanged(Property property, Object oldValue, Object newValue)
      {
        // Any new value other than Boolean.TRUE, null included, turns the space off.
        space.enabled = Boolean.TRUE.equals(newValue);
      }
    });
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
    Map configured = config.getEntity("spaces").getEntities();
    for (Iterator iter = configured.values().iterator(); iter.hasNext();)
      startSpace((Entity) iter.next());
    ((EntityList) config.getEntity("spaces")).setEntityChangeListener(new EntityChangeListener()
    {
      public void entityAdded(Entity parent, Entity newEntity)
      {
        startSpace(newEntity);
      }

      public void entityRemoved(Entity parent, Entity delEntity)
      {
        // The space stays in the map, so callers holding it keep a usable reference that now
        // reports disabled; a name never looked up before gets a fresh, disabled space.
        getTraceSpace(delEntity.getName()).enabled = false;
      }
    });
  }

  protected void shutdown()
    throws SwiftletException
  {
    // Spaces are only disabled and not removed, so later lookups return the same objects.
    for (Iterator iter = spaces.values().iterator(); iter.hasNext();)
      ((TraceSpace) iter.next()).enabled = false;
  }
}
