package com.cyvalio.mgmt;

/**
 * Told before the commands new and delete add an entity to a list or remove one from it, so that
 * the swiftlet owning the list acts on it; throwing refuses the change and the list stays as it was.
 */
public interface EntityChangeListener
{
  /**
   * Called before the entity joins the list, so newEntity has neither a parent nor commands yet.
   */
  public void entityAdded(Entity parent, Entity newEntity)
    throws Exception;

  public void entityRemoved(Entity parent, Entity delEntity)
    throws Exception;
}
