/*
 * Reports fixed values: the JMS version 1.1, the provider name and the provider version 1.2, with
 * major and minor parts matching these strings. toString joins the provider name, its version and
 * the JMS version.
 */
package com.cyvalio.jms;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;

import javax.jms.ConnectionMetaData;

/**
 * What the router tells a connection about its JMS provider.
 */
public class ConnectionMetaDataImpl implements ConnectionMetaData, Serializable
{
  public String getJMSVersion() { return "1.1"; }
  public int getJMSMajorVersion() { return 1; }
  public int getJMSMinorVersion() { return 1; }
  public String getJMSProviderName() { return "Cyvalio Router"; }
  public String getProviderVersion() { return "1.2"; }
  public int getProviderMajorVersion() { return 1; }
  public int getProviderMinorVersion() { return 2; }

  /**
   * No JMSX properties are supported, so the enumeration is empty.
   */
  public Enumeration getJMSXPropertyNames()
  {
    return Collections.enumeration(Collections.EMPTY_LIST);
  }

  public String toString()
  {
    return getJMSProviderName() + " " + getProviderVersion() + ", JMS " + getJMSVersion();
  }
}
