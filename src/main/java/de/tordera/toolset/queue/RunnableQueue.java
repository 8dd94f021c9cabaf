package de.tordera.toolset.queue;

import java.util.LinkedList;

/**
 * A queue of objects with its consumer as a Runnable, to be run by a thread of the caller's
 * choice. Each object put is handed to processObject in order; false from processObject, or stop,
 * ends run.
 */
public abstract class RunnableQueue implements Runnable {

  /**
   * The list is also the lock that guards stopped.
   */
  LinkedList queue = null;
  boolean stopped = false;

  public RunnableQueue() {
    this(10);
  }

  public RunnableQueue(int queueSize) {
    queue = new LinkedList();
  }

  public abstract boolean processObject(Object obj);

  public void putObject(Object obj) {
    synchronized (queue) {
      queue.addLast(obj);
      queue.notifyAll();
    }
  }

  public void stop() {
    synchronized (queue) {
      stopped = true;
      queue.notifyAll();
    }
  }

  public void run() {
    for (;;) {
      Object obj = null;
      synchronized (queue) {
        // The wait sits in a loop because a wakeup may be spurious or come from stop.
        while (queue.isEmpty() && !stopped) {
          try {
            queue.wait();
          } catch (InterruptedException e) {
            // An interrupt ends run, leaving any queued objects unprocessed.
            return;
          }
        }
        // stop takes priority, so objects still queued are dropped.
        if (stopped) return;
        obj = queue.removeFirst();
      }
      // processObject runs outside the lock, so putObject does not block while an object is
      // processed.
      if (!processObject(obj)) return;
    }
  }
}
