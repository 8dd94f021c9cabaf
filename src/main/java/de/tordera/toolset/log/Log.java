package de.tordera.toolset.log;

/**
 * Log.
 */
public interface Log
  {

  /**
   * Log a value.
   *
   * @param value the value to log.
   */
  public void logMessage(LogValue value);
  }
