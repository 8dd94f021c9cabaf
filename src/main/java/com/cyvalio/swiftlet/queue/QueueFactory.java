package com.cyvalio.swiftlet.queue;

import com.cyvalio.mgmt.Entity;

/**
 * Creates the queue of a name from its queue entity (cache size, cleanup interval).
 */
public interface QueueFactory
{
  /**
   * The queue manager names and starts the returned queue, not the factory.
   */
  public AbstractQueue createQueue(String name, Entity queueEntity)
    throws QueueException;
}
