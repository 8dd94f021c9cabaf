/*
 * Builds a tree of management entities, each with ordered maps of named properties and named
 * children, plus a parent link that addEntity sets. A watch listener set on one entity spreads to
 * its whole subtree and hears of added and removed children and, through Property, of changed
 * values. createCommands gives each entity a set command and recurses, and createCopy copies the
 * tree without runtime parts. The maps are guarded by each entity's own lock, and the getters hand
 * out copies so callers iterate outside it.
 */
package com.cyvalio.mgmt;

import com.cyvalio.admin.protocol.AdminProtocol;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A management entity: named properties and named child entities (entity lists among them). The
 * dynamic object is the runtime object an entity stands for, such as a connection.
 */
public class Entity implements Serializable
{
  String name = null;
  String displayName = null;
  String description = null;
  /**
   * Transient like the command registry and watch listener, so serialization drops all runtime
   * state, and createCopy leaves it null too.
   */
  transient Object dynamicObject = null;
  boolean dynamic = false;
  Entity parent = null;
  Map properties = new LinkedHashMap();
  Map entities = new LinkedHashMap();
  transient CommandRegistry commandRegistry = null;
  transient EntityWatchListener watchListener = null;

  public Entity(String name, String displayName, String description, Object dynamicObject)
  {
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.dynamicObject = dynamicObject;
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getDisplayName() { return displayName; }
  public String getDescription() { return description; }
  public void setDynamicObject(Object dynamicObject) { this.dynamicObject = dynamicObject; }
  public Object getDynamicObject() { return dynamicObject; }
  public void setDynamic(boolean dynamic) { this.dynamic = dynamic; }
  public boolean isDynamic() { return dynamic; }
  public Entity getParent() { return parent; }
  public CommandRegistry getCommandRegistry() { return commandRegistry; }

  /**
   * Setting the owner lets the property reach this entity's watch listener when its value changes;
   * a second property with the same name replaces the first.
   */
  public synchronized void addProperty(String name, Property property)
  {
    property.owner = this;
    properties.put(name, property);
  }

  /**
   * Watches this entity and all below it, entities added later included.
   */
  public synchronized void setWatchListener(EntityWatchListener watchListener)
  {
    this.watchListener = watchListener;
    // Each child sets the listener under its own lock while this one is held, so locks are taken
    // parent before child down the tree.
    for (Iterator iter = entities.values().iterator(); iter.hasNext();)
      ((Entity) iter.next()).setWatchListener(watchListener);
  }

  /**
   * @return the names from the top of the watched tree (not included) down to this entity
   */
  public String[] getTreePath()
  {
    List names = new ArrayList();
    // The loop stops at the entity with no parent, so the root is left out: for root > A > B, B
    // gives {A, B} and the root gives an empty array.
    for (Entity e = this; e.parent != null; e = e.parent)
      names.add(0, e.name);
    return (String[]) names.toArray(new String[names.size()]);
  }

  public synchronized Property getProperty(String name)
  {
    return (Property) properties.get(name);
  }

  public synchronized Map getProperties()
  {
    return new LinkedHashMap(properties);
  }

  public void addEntity(Entity entity)
  {
    synchronized (this)
    {
      entity.parent = this;
      entities.put(entity.getName(), entity);
      if (watchListener != null)
        entity.setWatchListener(watchListener);
    }
    // The listener is called after the lock is released, so its code runs without holding this
    // entity; a same-named child was already replaced by the put above.
    if (watchListener != null)
      watchListener.entityAdded(this, entity);
  }

  public synchronized Entity getEntity(String name)
  {
    return (Entity) entities.get(name);
  }

  public synchronized Map getEntities()
  {
    return new LinkedHashMap(entities);
  }

  public void removeEntity(Entity entity)
  {
    synchronized (this)
    {
      // A null entity or a name with no child returns without telling the listener; removal goes
      // by name, so it removes whatever child currently holds that name.
      if (entity == null || entities.remove(entity.getName()) == null)
        return;
    }
    if (watchListener != null)
      watchListener.entityRemoved(this, entity);
  }

  /**
   * Creates this entity's command "set &lt;property&gt; &lt;value&gt;", and those of its child
   * entities.
   */
  public void createCommands()
  {
    commandRegistry = new CommandRegistry("Entity '" + name + "'", this);
    commandRegistry.addCommand(new Command("set", "set <property> <value>", "Set a Property to a Value", true,
      new CommandExecutor()
      {
        public String[] execute(String[] context, Entity entity, String[] cmd)
        {
          if (cmd.length != 3)
            return new String[]{AdminProtocol.ERROR, "Invalid command, please try 'set <property> <value>'"};
          // The lookup uses the entity that made the command, not the entity argument passed to
          // execute.
          Property prop = getProperty(cmd[1]);
          if (prop == null)
            return new String[]{AdminProtocol.ERROR, "Unknown property: " + cmd[1]};
          try
          {
            // convertToType and setValue both throw PropertyChangeException, so bad text and a
            // refused value give the same error answer; returning null means success.
            prop.setValue(Property.convertToType(prop.getType(), cmd[2]));
          } catch (PropertyChangeException e)
          {
            return new String[]{AdminProtocol.ERROR, e.getMessage()};
          }
          return null;
        }
      }));
    for (Iterator iter = getEntities().values().iterator(); iter.hasNext();)
      ((Entity) iter.next()).createCommands();
  }

  /**
   * A copy with copied properties and child entities, without runtime state.
   */
  Entity createCopy()
  {
    // The copy gets no dynamic object, listener or command registry; copyInto calls each child's
    // own createCopy, so an EntityList child stays an EntityList.
    Entity copy = new Entity(name, displayName, description, null);
    copyInto(copy);
    return copy;
  }

  void copyInto(Entity copy)
  {
    copy.dynamic = dynamic;
    for (Iterator iter = getProperties().values().iterator(); iter.hasNext();)
    {
      Property p = (Property) iter.next();
      copy.addProperty(p.getName(), p.createCopy());
    }
    for (Iterator iter = getEntities().values().iterator(); iter.hasNext();)
      copy.addEntity(((Entity) iter.next()).createCopy());
  }

  /**
   * Holding the lock keeps the maps from changing while default serialization writes them.
   */
  private synchronized void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
  }

  public String toString()
  {
    return name;
  }
}
