package com.cyvalio.mgmt;

import com.cyvalio.admin.protocol.AdminProtocol;

import java.util.Iterator;

/**
 * A list of entities made from one template, such as the configured queues or the active
 * connections (a dynamic list).
 */
public class EntityList extends Entity
{
  Entity template = null;
  boolean nameOnly = false;
  /**
   * Transient: a deserialized list has no change listener, so new and delete apply unchecked.
   */
  transient EntityChangeListener entityChangeListener = null;

  public EntityList(String name, String displayName, String description, Object dynamicObject, Entity template)
  {
    this(name, displayName, description, dynamicObject, template, false);
  }

  /**
   * @param nameOnly true for a list whose entities carry nothing but their names, such as the host
   * patterns of a host access list
   */
  public EntityList(String name, String displayName, String description, Object dynamicObject, Entity template, boolean nameOnly)
  {
    super(name, displayName, description, dynamicObject);
    this.template = template;
    this.nameOnly = nameOnly;
  }

  public void setEntityChangeListener(EntityChangeListener entityChangeListener)
  {
    this.entityChangeListener = entityChangeListener;
  }

  public Entity getTemplate()
  {
    return template;
  }

  /**
   * @return a new entity from the template; it joins the list with addEntity
   */
  public Entity createEntity()
  {
    // template must not be null. The new entity carries the template's values and nested lists.
    return template.createCopy();
  }

  /**
   * Removes the entity that stands for this runtime object.
   */
  public void removeDynamicEntity(Object dynamicObject)
  {
    Entity found = null;
    synchronized (this)
    {
      // Matches by identity, not equals, and stops at the first match.
      for (Iterator iter = entities.values().iterator(); iter.hasNext() && found == null;)
      {
        Entity e = (Entity) iter.next();
        if (e.getDynamicObject() == dynamicObject)
          found = e;
      }
    }
    // Outside the lock, like the rest of removeEntity. A runtime object without an entity leaves
    // found null, which removeEntity ignores.
    removeEntity(found);
  }

  /**
   * Creates the commands "new &lt;name&gt; [&lt;property&gt; &lt;value&gt; ...]" and
   * "delete &lt;name&gt;", and those of the entities in the list.
   */
  public void createCommands()
  {
    commandRegistry = new CommandRegistry("Entity List '" + name + "'", this);
    // The dynamic flag is read only here. A dynamic list registers new and delete disabled, so set
    // it before createCommands.
    commandRegistry.addCommand(new Command("new", "new <name> [<property> <value> ...]", "Create a new Entity", !dynamic,
      new CommandExecutor()
      {
        public String[] execute(String[] context, Entity entity, String[] cmd)
        {
          // A name plus property/value pairs gives an even length: "new q1 port 10" is 4 words;
          // "new q1 port" is 3 and is refused.
          if (cmd.length < 2 || cmd.length % 2 != 0)
            return new String[]{AdminProtocol.ERROR, "Invalid command, please try 'new <name> [<property> <value> ...]'"};
          if (getEntity(cmd[1]) != null)
            return new String[]{AdminProtocol.ERROR, "Entity '" + cmd[1] + "' already exists"};
          Entity e = createEntity();
          e.setName(cmd[1]);
          for (int i = 2; i < cmd.length; i += 2)
          {
            Property prop = e.getProperty(cmd[i]);
            // An error in any pair drops the whole new entity, since nothing has been added yet.
            if (prop == null)
              return new String[]{AdminProtocol.ERROR, "Unknown property: " + cmd[i]};
            try
            {
              // Copied properties have no change listener, so only the type, possible values and
              // minimum are checked, read-only included.
              prop.setInitialValue(cmd[i + 1]);
            } catch (PropertyChangeException ex)
            {
              return new String[]{AdminProtocol.ERROR, ex.getMessage()};
            }
          }
          // A refusal here leaves the list unchanged.
          String[] refused = tellListener(e, true);
          if (refused != null)
            return refused;
          // Commands are created before addEntity, so the entity is complete when watch listeners
          // hear of it.
          e.createCommands();
          addEntity(e);
          return null;
        }
      }));
    commandRegistry.addCommand(new Command("delete", "delete <name>", "Delete an Entity", !dynamic,
      new CommandExecutor()
      {
        public String[] execute(String[] context, Entity entity, String[] cmd)
        {
          if (cmd.length != 2)
            return new String[]{AdminProtocol.ERROR, "Invalid command, please try 'delete <name>'"};
          Entity e = getEntity(cmd[1]);
          if (e == null)
            return new String[]{AdminProtocol.ERROR, "Unknown entity: " + cmd[1]};
          // If the listener refuses, the entity stays in the list.
          String[] refused = tellListener(e, false);
          if (refused != null)
            return refused;
          removeEntity(e);
          return null;
        }
      }));
    for (Iterator iter = getEntities().values().iterator(); iter.hasNext();)
      ((Entity) iter.next()).createCommands();
  }

  /**
   * @return the error answer when the entity change listener refuses the change, else null
   */
  private String[] tellListener(Entity e, boolean added)
  {
    try
    {
      if (entityChangeListener != null && added)
        entityChangeListener.entityAdded(this, e);
      else if (entityChangeListener != null)
        entityChangeListener.entityRemoved(this, e);
    } catch (Exception ex)
    {
      // ex.toString() includes the exception's class name, unlike the getMessage() used for
      // property errors.
      return new String[]{AdminProtocol.ERROR, ex.toString()};
    }
    return null;
  }

  Entity createCopy()
  {
    // The template is passed on, not copied, so the copy and the original share it.
    EntityList copy = new EntityList(name, displayName, description, null, template, nameOnly);
    copyInto(copy);
    return copy;
  }
}
