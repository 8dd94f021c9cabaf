package com.cyvalio.mgmt;

/**
 * A property change listener that carries the object it configures; accepts every value unless
 * overridden.
 */
public class PropertyChangeAdapter implements PropertyChangeListener
{
  /**
   * Protected so that subclasses can reach the configured object when they apply a change.
   */
  protected Object configObject = null;

  public PropertyChangeAdapter(Object configObject)
  {
    this.configObject = configObject;
  }

  public void propertyChanged(Property property, Object oldValue, Object newValue)
    throws PropertyChangeException
  {
  }
}
