package com.cyvalio.mgmt;

/**
 * The configuration of a swiftlet: the root entity of its properties and entity lists.
 */
public class Configuration extends Entity
{
  MetaData metaData = null;

  public Configuration(MetaData metaData)
  {
    // metaData must not be null. The root entity takes its three texts and has no dynamic object.
    super(metaData.getName(), metaData.getDisplayName(), metaData.getDescription(), null);
    this.metaData = metaData;
  }

  public MetaData getMetaData()
  {
    return metaData;
  }
}
