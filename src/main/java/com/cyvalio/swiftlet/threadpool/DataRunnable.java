package com.cyvalio.swiftlet.threadpool;

/**
 * A task that carries the data it works on.
 */
public abstract class DataRunnable implements Runnable
{
  /**
   * Set by the constructor and protected, so subclasses can read it in run.
   */
  protected Object data = null;

  public DataRunnable(Object data)
  {
    this.data = data;
  }
}
