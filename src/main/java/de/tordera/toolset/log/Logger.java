package de.tordera.toolset.log;

/**
 * Logger.
 */
public abstract class Logger
       implements Log
  {
  /**
   * Written before every message by the subclasses.
   */
  String prefix = null;


  /**
   * Create a new <code>Logger</code> object.
   *
   * @param aPrefix logger's prefix
   */
  public Logger(String aPrefix)
    {
    prefix = aPrefix;
    }


  public abstract void logMessage(LogValue value);
  }
