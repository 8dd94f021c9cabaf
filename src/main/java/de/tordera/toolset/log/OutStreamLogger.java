package de.tordera.toolset.log;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * OutputStream logger.
 */
public class OutStreamLogger
       extends Logger
  {
  PrintWriter writer = null;


  /**
   * Create a new <code>OutStreamLogger</code> object.
   *
   * @param aPrefix logger's prefix
   * @param os the output stream
   */
  public OutStreamLogger(String aPrefix,OutputStream os)
    {
    super(aPrefix);
    writer = new PrintWriter(os);
    }


  /**
   * Log a message.
   *
   * @param value the message
   */
  public void logMessage(LogValue value)
    {
    // Flushed after every message so output appears at once.
    writer.println(prefix+": "+value);
    writer.flush();
    }
  }
