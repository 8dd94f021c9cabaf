package com.cyvalio.mgmt;

/**
 * Watches a tree of entities: entities added to or removed from it, and properties that change.
 */
public interface EntityWatchListener
{
  public void entityAdded(Entity parent, Entity entity);

  public void entityRemoved(Entity parent, Entity entity);

  /**
   * Called after the stored value changed, and only when the new value differs from the old one.
   */
  public void propertyChanged(Entity entity, Property property);
}
