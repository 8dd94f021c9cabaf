package com.cyvalio.swiftlet.threadpool;

/**
 * A pool for the threads of one name; each task runs under the name it is given.
 */
public class RunnableThreadPool
{
  ThreadpoolSwiftlet swiftlet = null;
  String threadName = null;

  RunnableThreadPool(ThreadpoolSwiftlet swiftlet, String threadName)
  {
    this.swiftlet = swiftlet;
    this.threadName = threadName;
  }

  public void run(String name, Runnable task)
  {
    // The task runs in the shared executor under this pool's thread name followed by the task
    // name.
    swiftlet.run(threadName, name, task);
  }
}
