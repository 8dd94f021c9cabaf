package com.cyvalio.swiftlet.threadpool;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * sys$threadpool: runs the router's tasks on pooled daemon threads.
 */
public class ThreadpoolSwiftlet extends Swiftlet
{
  /**
   * Set by startup; run and getPool need startup to have run first.
   */
  ExecutorService executor = null;
  Map pools = new HashMap();

  public Configuration getConfigurationTemplate()
  {
    MetaData meta = new MetaData("Threadpool Swiftlet", "IIT GmbH, Bremen/Germany", "1.2", "Runs the Router's Tasks");
    meta.setName("sys$threadpool");
    meta.setClassName(ThreadpoolSwiftlet.class.getName());
    return new Configuration(meta);
  }

  /**
   * Runs the task on a pool thread that carries the task's name while it runs.
   */
  public void run(final String threadName, final String taskName, final Runnable task)
  {
    executor.execute(new Runnable()
    {
      public void run()
      {
        Thread t = Thread.currentThread();
        String old = t.getName();
        // Example: thread name "sys$topicmanager" and task "t1" give "sys$topicmanager t1".
        t.setName(threadName + " " + taskName);
        try
        {
          task.run();
        } finally
        {
          // The name is restored in finally, so a reused pool thread never keeps a task's name,
          // even when the task throws.
          t.setName(old);
        }
      }
    });
  }

  /**
   * Synchronized so that two callers asking for one name get the same pool.
   */
  public synchronized ThreadPool getPool(String name)
  {
    ThreadPool pool = (ThreadPool) pools.get(name);
    if (pool == null)
    {
      pool = new ThreadPool(name, executor);
      pools.put(name, pool);
    }
    return pool;
  }

  public RunnableThreadPool getPoolForThreadName(String threadName)
  {
    // A new wrapper on every call; nothing is kept.
    return new RunnableThreadPool(this, threadName);
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
    executor = Executors.newCachedThreadPool(new ThreadFactory()
    {
      public Thread newThread(Runnable r)
      {
        Thread t = new Thread(r);
        // Daemon threads do not keep the JVM running.
        t.setDaemon(true);
        return t;
      }
    });
  }

  protected void shutdown()
    throws SwiftletException
  {
    // shutdownNow interrupts running tasks and drops the ones still waiting.
    executor.shutdownNow();
    pools.clear();
  }
}
