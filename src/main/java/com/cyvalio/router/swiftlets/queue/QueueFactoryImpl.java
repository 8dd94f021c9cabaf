/*
 * Creates queues for the queue manager. Each queue gets its own Cache sized from the entity's
 * cache.size, sharing the single BackStore given by QueueManagerImpl.startup. The cache is wrapped
 * in a MessageQueue using the entity's cleanup.interval.
 */
package com.cyvalio.router.swiftlets.queue;

import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.Property;
import com.cyvalio.mgmt.PropertyChangeAdapter;
import com.cyvalio.mgmt.PropertyChangeException;
import com.cyvalio.swiftlet.queue.AbstractQueue;
import com.cyvalio.swiftlet.queue.QueueException;
import com.cyvalio.swiftlet.queue.QueueFactory;

public class QueueFactoryImpl implements QueueFactory
{
  BackStore store = null;

  QueueFactoryImpl(BackStore store)
  {
    this.store = store;
  }

  public AbstractQueue createQueue(String name, Entity usage)
    throws QueueException
  {
    Property p = usage.getProperty(QueueManagerImpl.PROP_CACHE_SIZE);
    int size = ((Integer)p.getValue()).intValue();
    Cache cache = new Cache(size,store);
    // Later changes to cache.size resize this queue's cache through the adapter, which holds the
    // cache as configObject. cleanup.interval is read only once here.
    p.setPropertyChangeListener(new PropertyChangeAdapter(cache) {
      public void propertyChanged(Property property, Object oldValue, Object newValue)
        throws PropertyChangeException
      {
        ((Cache)configObject).setSize(((Integer)newValue).intValue());
      }
    });
    p = usage.getProperty("cleanup.interval");
    long interval = ((Long)p.getValue()).longValue();
    return new MessageQueue(cache,store,interval);
  }
}
