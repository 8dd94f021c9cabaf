package com.cyvalio.mgmt;

/**
 * Told before a property takes a new value; throwing refuses the value.
 */
public interface PropertyChangeListener
{
  /**
   * oldValue is the stored value, which is null while the property uses a default.
   */
  public void propertyChanged(Property property, Object oldValue, Object newValue)
    throws PropertyChangeException;
}
