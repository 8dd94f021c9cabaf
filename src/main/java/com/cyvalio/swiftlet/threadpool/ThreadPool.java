package com.cyvalio.swiftlet.threadpool;

import java.util.concurrent.ExecutorService;

/**
 * A named pool that runs the tasks dispatched to it.
 */
public class ThreadPool
{
  String name = null;
  ExecutorService executor = null;

  /**
   * Every pool from getPool gets the one shared executor, so the name only labels the pool.
   */
  ThreadPool(String name, ExecutorService executor)
  {
    this.name = name;
    this.executor = executor;
  }

  public String getName()
  {
    return name;
  }

  public void dispatchTask(Runnable task)
  {
    executor.execute(task);
  }
}
