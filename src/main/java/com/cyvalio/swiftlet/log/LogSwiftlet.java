/*
 * Defines one logfile property with stdout as its default. On startup it opens that file for
 * appending, or uses System.out, and wraps the stream in an OutStreamLogger tagged with the router
 * name. Each of the three public log methods builds a LogValue with its level and passes it to the
 * logger. When there is no logger, before startup or after shutdown, the value is printed to
 * System.out instead. Shutdown clears the logger before closing a file stream, so messages after
 * it take that fallback.
 */
package com.cyvalio.swiftlet.log;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;

import de.tordera.toolset.log.Log;
import de.tordera.toolset.log.LogValue;
import de.tordera.toolset.log.OutStreamLogger;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * sys$log: writes information, warning and error lines to the log file that its config names, or
 * to stdout.
 */
public class LogSwiftlet extends Swiftlet
{
  static final String STDOUT = "stdout";

  Log log = null;
  OutputStream out = null;

  public Configuration getConfigurationTemplate()
  {
    MetaData meta = new MetaData("Log Swiftlet", "IIT GmbH, Bremen/Germany", "1.2", "Writes the Router Log");
    meta.setName("sys$log");
    meta.setClassName(LogSwiftlet.class.getName());
    Configuration config = new Configuration(meta);
    Property prop = new Property("logfile");
    prop.setType(String.class);
    prop.setDisplayName("Log File");
    prop.setDescription("Name of the Log File, or stdout");
    prop.setDefaultValue(STDOUT);
    prop.setRebootRequired(true);
    config.addProperty(prop.getName(), prop);
    return config;
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
    String file = (String) config.getProperty("logfile").getValue();
    try
    {
      // Append mode keeps earlier lines when the router restarts with the same file.
      out = file.equals(STDOUT) ? (OutputStream) System.out : new FileOutputStream(file, true);
    } catch (Exception e)
    {
      throw new SwiftletException("unable to open log file " + file + ": " + e);
    }
    // The router name is already set here, because startRouter reads it before creating any
    // swiftlet.
    log = new OutStreamLogger(com.cyvalio.swiftlet.SwiftletManager.getInstance().getRouterName(), out);
  }

  protected void shutdown()
    throws SwiftletException
  {
    Log l = log;
    log = null;
    // Only a file stream opened in startup is closed; System.out stays open.
    if (l != null && out != System.out)
    {
      try
      {
        out.close();
      } catch (Exception ignored)
      {
      }
    }
  }

  private void logValue(String source, int level, String message)
  {
    LogValue value = new LogValue(source, level, message);
    // The field is read once into a local, so a shutdown that nulls it between the check and the
    // call cannot cause a null dereference.
    Log l = log;
    if (l != null)
      l.logMessage(value);
    else
      System.out.println(value);
  }

  public void logInformation(String source, String message)
  {
    logValue(source, LogValue.INFORMATION, message);
  }

  public void logWarning(String source, String message)
  {
    logValue(source, LogValue.WARNING, message);
  }

  public void logError(String source, String message)
  {
    logValue(source, LogValue.ERROR, message);
  }
}
