/*
 * A typed, checked value of an entity. getValue falls back from the own value to the default
 * property's value and then to the default value. setValue checks read-only, type, possible values
 * and minimum, lets the change listener see the change first, stores it, and tells the owner's
 * watch listener of a real change. Text from files and commands goes through convertToType, and
 * setInitialValue bypasses read-only for first values.
 */
package com.cyvalio.mgmt;

import java.io.Serializable;
import java.util.List;

/**
 * A typed management property. A new value must have the property's type, be one of the possible
 * values and not below the min value, and is refused while the property is read-only or by its
 * change listener. Without a value of its own the property takes its default property's value,
 * else its default value.
 */
public class Property implements Serializable
{
  String name = null;
  String displayName = null;
  String description = null;
  Class type = String.class;
  Object value = null;
  Object defaultValue = null;
  /**
   * Shared rather than copied by createCopy, so copies keep falling back to the same default
   * property.
   */
  Property defaultProp = null;
  Comparable minValue = null;
  List possibleValues = null;
  boolean readOnly = false;
  boolean rebootRequired = false;
  boolean mandatory = false;
  transient PropertyChangeListener listener = null;
  transient Entity owner = null;

  public Property(String name)
  {
    this.name = name;
  }

  public String getName() { return name; }
  public void setDisplayName(String displayName) { this.displayName = displayName; }
  public String getDisplayName() { return displayName; }
  public void setDescription(String description) { this.description = description; }
  public String getDescription() { return description; }
  public void setType(Class type) { this.type = type; }
  public Class getType() { return type; }
  public void setDefaultValue(Object defaultValue) { this.defaultValue = defaultValue; }
  public Object getDefaultValue() { return defaultValue; }
  public void setDefaultProp(Property defaultProp) { this.defaultProp = defaultProp; }
  public void setMinValue(Comparable minValue) { this.minValue = minValue; }
  public void setPossibleValues(List possibleValues) { this.possibleValues = possibleValues; }
  public List getPossibleValues() { return possibleValues; }
  public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
  public boolean isReadOnly() { return readOnly; }
  public void setRebootRequired(boolean rebootRequired) { this.rebootRequired = rebootRequired; }
  public boolean isRebootRequired() { return rebootRequired; }
  public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }
  public boolean isMandatory() { return mandatory; }
  public void setPropertyChangeListener(PropertyChangeListener listener) { this.listener = listener; }

  public Object getValue()
  {
    if (value != null)
      return value;
    // For example, with no own value, a default property holding 5 and a default value of 1, the
    // result is 5; if the default property's value is null, the result is 1.
    if (defaultProp != null && defaultProp.getValue() != null)
      return defaultProp.getValue();
    return defaultValue;
  }

  public void setValue(Object newValue)
    throws PropertyChangeException
  {
    if (readOnly)
      throw new PropertyChangeException("Property '" + name + "' is read-only");
    // A null value skips every check but read-only and clears the own value, so getValue falls
    // back to the defaults.
    if (newValue != null)
    {
      if (!type.isInstance(newValue))
        throw new PropertyChangeException("Property '" + name + "': value '" + newValue + "' is not of type " + type.getName());
      if (possibleValues != null && !possibleValues.contains(newValue))
        throw new PropertyChangeException("Property '" + name + "': value '" + newValue + "' is not one of " + possibleValues);
      // The minimum itself is allowed: with min 1, the value 0 is refused because 1 compared to 0
      // is above 0, while 1 passes.
      if (minValue != null && minValue.compareTo(newValue) > 0)
        throw new PropertyChangeException("Property '" + name + "': value " + newValue + " is below the minimum " + minValue);
    }
    // The listener sees the raw old value, not the default getValue would give, and anything it
    // throws leaves the value unchanged.
    if (listener != null)
      listener.propertyChanged(this, value, newValue);
    Object oldValue = value;
    value = newValue;
    // Only a real change is reported: null to null, or a value to an equal one, gives no event.
    if (owner != null && owner.watchListener != null && (newValue == null ? oldValue != null : !newValue.equals(oldValue)))
      owner.watchListener.propertyChanged(owner, this);
  }

  /**
   * Sets a property's first value from its text form (a config file, the command new); a
   * read-only property takes it too.
   */
  public void setInitialValue(String text)
    throws PropertyChangeException
  {
    boolean wasReadOnly = readOnly;
    // The flag is restored in finally, so a refused value leaves read-only as it was.
    readOnly = false;
    try
    {
      setValue(convertToType(type, text));
    } finally
    {
      readOnly = wasReadOnly;
    }
  }

  /**
   * Converts the text form of a value (from a config file or a command line) to the type.
   */
  public static Object convertToType(Class type, String text)
    throws PropertyChangeException
  {
    try
    {
      // Strings pass untrimmed, while numbers are trimmed first: " 42 " for Integer gives 42, but
      // "3.5" for Integer fails.
      if (type == String.class) return text;
      if (type == Integer.class) return Integer.valueOf(text.trim());
      if (type == Long.class) return Long.valueOf(text.trim());
      if (type == Double.class) return Double.valueOf(text.trim());
      if (type == Boolean.class)
      {
        // Boolean takes only true or false, in any case and untrimmed, since Boolean.valueOf alone
        // would turn "yes" into false.
        if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false"))
          throw new IllegalArgumentException();
        return Boolean.valueOf(text);
      }
    } catch (RuntimeException e)
    {
    }
    // Parse failures, null text for a non-String type, and any other type all end here.
    throw new PropertyChangeException("'" + text + "' is not a value of type " + type.getName());
  }

  Property createCopy()
  {
    // Copies the settings and the own value but not the listener or owner; addProperty on the
    // copy's entity sets the new owner.
    Property p = new Property(name);
    p.displayName = displayName;
    p.description = description;
    p.type = type;
    p.value = value;
    p.defaultValue = defaultValue;
    p.defaultProp = defaultProp;
    p.minValue = minValue;
    p.possibleValues = possibleValues;
    p.readOnly = readOnly;
    p.rebootRequired = rebootRequired;
    p.mandatory = mandatory;
    return p;
  }

  public String toString()
  {
    return name + "=" + getValue();
  }
}
