package de.tordera.toolset.queue;

/**
 * A RunnableQueue that starts its own daemon consumer thread when it is created.
 */
public abstract class SimpleQueue extends RunnableQueue {

  public SimpleQueue() {
    this(10);
  }

  public SimpleQueue(int queueSize) {
    super(queueSize);
    Thread thread = new Thread(this, getClass().getName());
    // As a daemon, the consumer thread does not keep the JVM running.
    thread.setDaemon(true);
    thread.start();
  }
}
