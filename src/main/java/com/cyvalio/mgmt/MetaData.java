/*
 * Describes a swiftlet: the constructor takes display name, vendor, version and description, while
 * the name and class name are set afterwards through their setters.
 */
package com.cyvalio.mgmt;

import java.io.Serializable;

/**
 * Describes a swiftlet: display name, vendor, version, description, its name and class.
 */
public class MetaData implements Serializable
{
  String displayName = null;
  String vendor = null;
  String version = null;
  String description = null;
  String name = null;
  String className = null;

  public MetaData(String displayName, String vendor, String version, String description)
  {
    this.displayName = displayName;
    this.vendor = vendor;
    this.version = version;
    this.description = description;
  }

  public String getDisplayName() { return displayName; }
  public String getVendor() { return vendor; }
  public String getVersion() { return version; }
  public String getDescription() { return description; }
  /**
   * Configuration takes this name as its entity name in its constructor, so setName must come
   * first or the configuration entity is named null.
   */
  public void setName(String name) { this.name = name; }
  public String getName() { return name; }
  public void setClassName(String className) { this.className = className; }
  public String getClassName() { return className; }
}
