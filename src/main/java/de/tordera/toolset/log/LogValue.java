package de.tordera.toolset.log;

import java.io.Serializable;

/**
 * Logged values.
 */
public class LogValue
       implements Serializable
  {

  /**
   * Information log entry.
   */
  public static final int INFORMATION = 0;

  /**
   * Warning log entry.
   */
  public static final int WARNING = -1;

  /**
   * Error log entry.
   */
  public static final int ERROR = -2;


  String source = null;
  long time = 0;
  int level = INFORMATION;
  String message = null;


  /**
   * Initialize a new logged value.
   *
   * @param aSource source of the log message.
   * @param aLevel level of the log message. <code>LogValue.INFORMATION</code> denotes an information value, <code>LogValue.WARNING</code> denotes a warning and <code>LogValue.ERROR</code> denotes an error.
   * @param aMessage the message text.
   */
  public LogValue(String aSource,int aLevel,String aMessage)
    {
    source = aSource;
    level = aLevel;
    message = aMessage;
    // The timestamp is taken at construction, not when the value is written.
    time = System.currentTimeMillis();
    }


  /**
   * Get the source of the log message.
   *
   * @return the source of the log message.
   */
  public String getSource()
    {
    return source;
    }


  /**
   * Get the level of the log message.
   *
   * @return the level of the log message. <code>LogValue.INFORMATION</code> denotes an information value, <code>LogValue.WARNING</code> denotes a warning and <code>LogValue.ERROR</code> denotes an error.
   */
  public int getLevel()
    {
    return level;
    }


  /**
   * Get the message.
   *
   * @return the message text.
   */
  public String getMessage()
    {
    return message;
    }


  /**
   * Get the time of the message.
   *
   * @return the time of message creation. The time value is measured in milliseconds.
   */
  public long getTime()
    {
    return time;
    }


  /**
   * Get the string representation of the value.
   *
   * @return a string formatted representation of the message.
   */
  public String toString()
    {
    String ls = null;
    switch (level)
      {
      case WARNING : { ls = "WARNING"; break; }
      case ERROR   : { ls = "ERROR"; break; }
      case INFORMATION   : { ls = "INFORMATION"; break; }
      }
    // Formats as "[date] source/LEVEL/message"; a level other than the three constants shows as
    // "null".
    return (new StringBuffer()).
           append("[").
           append(new java.util.Date(time)).
           append("] ").
           append(source).
           append("/").
           append(ls).
           append("/").
           append(message).toString();
    }
  }
