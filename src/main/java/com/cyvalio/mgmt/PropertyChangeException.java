package com.cyvalio.mgmt;

/**
 * Thrown when a property refuses a new value.
 */
public class PropertyChangeException extends Exception
{
  public PropertyChangeException(String message)
  {
    // The message becomes the ERROR answer text of the set and new commands.
    super(message);
  }
}
