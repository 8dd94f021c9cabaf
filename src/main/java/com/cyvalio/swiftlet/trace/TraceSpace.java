package com.cyvalio.swiftlet.trace;

import java.util.Date;

/**
 * A trace space: callers test enabled before they build a trace line.
 */
public class TraceSpace
{
  /**
   * Volatile, so a change made on another thread is seen at the next check.
   */
  public volatile boolean enabled = false;
  String name = null;

  TraceSpace(String name)
  {
    this.name = name;
  }

  public void trace(String subject, String message)
  {
    System.out.println("[" + new Date() + "] trace/" + name + "/" + subject + ": " + message);
  }
}
