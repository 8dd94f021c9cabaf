/*
 * Keeps one queue's messages as Entry records in a sorted set, with each body held by the Cache,
 * which writes persistent ones to the BackStore. A receiver either pulls with getMessage, which
 * waits on this queue's monitor, or registers a MessageProcessor. lockNext gives the first
 * matching free message an owner and an index, and removeMessages or unlockMessages later end that
 * lock. putMessages and unlockMessages use dispatch to pair freed or new messages with waiting
 * registrations while holding the lock, then call the processors after releasing it. startQueue
 * must run first, since puts and gets throw while running is false.
 */
package com.cyvalio.router.swiftlets.queue;

import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.queue.AbstractQueue;
import com.cyvalio.swiftlet.queue.MessageProcessor;
import com.cyvalio.swiftlet.queue.QueueException;
import com.cyvalio.swiftlet.queue.QueueHandlerClosedException;
import com.cyvalio.swiftlet.queue.QueueTimeoutException;
import com.cyvalio.swiftlet.queue.Selector;
import com.cyvalio.swiftlet.timer.TimerSwiftlet;
import com.cyvalio.swiftlet.timer.event.TimerEvent;
import com.cyvalio.swiftlet.timer.event.TimerListener;

import com.cyvalio.jms.MessageImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import javax.jms.DeliveryMode;
import javax.jms.Message;

/**
 * A queue of the router: messages in priority, then time order; their bodies in the cache and,
 * when persistent, in the back store. Expired messages are not delivered and are removed every
 * cleanup interval.
 */
public class MessageQueue extends AbstractQueue
{
  static final String SID = "JMS_CYVALIO_SID";
  static final String ASID = "JMS_CYVALIO_ASID";
  /**
   * One daemon Timer is shared by every queue; it runs the timeouts of waiting Registrations.
   */
  static Timer timeouts = new Timer("MessageQueue timeouts", true);

  Cache cache = null;
  BackStore store = null;
  long cleanupInterval = 0;
  /**
   * Higher priority comes first (b minus a), then the earlier time, then the smaller extension,
   * and StoreId's own order breaks any remaining tie. For example, priority 9 comes before
   * priority 4, and at equal priority time 100 comes before time 200. A TreeSet treats a compare
   * result of 0 as a duplicate, so distinct entries must not compare equal.
   */
  TreeSet entries = new TreeSet(new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      StoreId a = ((Entry) o1).storeId, b = ((Entry) o2).storeId;
      if (a.getPriority() != b.getPriority()) return b.getPriority() - a.getPriority();
      if (a.getTime() != b.getTime()) return a.getTime() < b.getTime() ? -1 : 1;
      if (a.getExtension() != b.getExtension()) return a.getExtension() < b.getExtension() ? -1 : 1;
      return a.compareTo(b);
    }
  });
  /**
   * Processors waiting for a message, in registration order, so dispatch offers messages to
   * earlier ones first; guarded by this queue's monitor.
   */
  List registrations = new ArrayList();
  /**
   * Source of StoreId extensions. startQueue raises it past every loaded extension, so if stored
   * extensions run 0 to 7, new messages start at 8.
   */
  long nextExtension = 0;
  /**
   * Source of lock indexes, handed out as strings "0", "1", and so on.
   */
  long nextIndex = 0;
  boolean running = false;
  TimerListener cleanupListener = null;

  public MessageQueue(Cache cache, BackStore store, long cleanupInterval)
  {
    this.cache = cache;
    this.store = store;
    this.cleanupInterval = cleanupInterval;
  }

  /** A message of the queue; locked while an owner (receiver) holds it under its index. */
  static class Entry
  {
    StoreId storeId = null;
    /**
     * A null owner means the message is free to be locked.
     */
    Object owner = null;
    String index = null;
    /**
     * Set by unlockMessages with markRedelivered and never cleared, so every later delivery
     * carries JMSRedelivered.
     */
    boolean redelivered = false;

    Entry(StoreId storeId)
    {
      this.storeId = storeId;
    }
  }

  /** A processor waiting for a message. */
  class Registration extends TimerTask
  {
    Object owner = null;
    MessageProcessor processor = null;

    Registration(Object owner, MessageProcessor processor)
    {
      this.owner = owner;
      this.processor = processor;
    }

    /**
     * Fires after the processor's timeout. Whichever of this method and dispatch removes the
     * registration first wins: if dispatch already took it, no timeout is reported.
     * processException is called after the lock is released.
     */
    public void run()
    {
      synchronized (MessageQueue.this)
      {
        if (!registrations.remove(this))
          return;
      }
      processor.processException(new QueueTimeoutException("no message within " + processor.getTimeout() + " ms"));
    }
  }

  /** A message handed to a processor, done outside the queue's lock. */
  static class Delivery
  {
    MessageProcessor processor = null;
    String index = null;
    Message message = null;

    Delivery(MessageProcessor processor, String index, Message message)
    {
      this.processor = processor;
      this.index = index;
      this.message = message;
    }
  }

  /**
   * Loads the StoreIds that the back store holds under this queue's name. cleanUp is scheduled
   * only when the sys$timer swiftlet exists and cleanupInterval is positive.
   */
  public synchronized void startQueue()
    throws QueueException
  {
    try
    {
      for (Iterator iter = store.getEntries(getQueueName()).iterator(); iter.hasNext();)
      {
        StoreId storeId = (StoreId) iter.next();
        entries.add(new Entry(storeId));
        nextExtension = Math.max(nextExtension, storeId.getExtension() + 1);
      }
    } catch (Exception e)
    {
      throw new QueueException("unable to load the messages of " + getQueueName() + ": " + e);
    }
    running = true;
    TimerSwiftlet timer = (TimerSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$timer");
    if (timer != null && cleanupInterval > 0)
    {
      cleanupListener = new TimerListener()
      {
        public void performTimeAction(TimerEvent event)
        {
          cleanUp();
        }
      };
      timer.addTimerListener(cleanupInterval, cleanupListener, true);
    }
  }

  /**
   * Registrations are copied and cleared under the lock. notifyAll wakes the getMessage callers,
   * which then see running false and throw. The processors are told of the closing only after the
   * lock is released.
   */
  public void stopQueue()
  {
    List cancelled;
    synchronized (this)
    {
      running = false;
      cancelled = new ArrayList(registrations);
      registrations.clear();
      notifyAll();
    }
    if (cleanupListener != null)
    {
      TimerSwiftlet timer = (TimerSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$timer");
      if (timer != null)
        timer.removeTimerListener(cleanupInterval, cleanupListener);
      cleanupListener = null;
    }
    cancel(cancelled);
  }

  /**
   * Messages locked by owners are dropped as well; the store is emptied last, so if that fails the
   * memory is already cleared.
   */
  public synchronized void deleteContent()
    throws QueueException
  {
    entries.clear();
    cache.clear();
    try
    {
      store.removeAll(getQueueName());
    } catch (Exception e)
    {
      throw new QueueException("unable to remove the messages of " + getQueueName() + ": " + e);
    }
  }

  public synchronized long getNumberQueueMessages()
  {
    return entries.size();
  }

  /**
   * If a message fails partway through, the ones before it stay queued and the exception is
   * rethrown without dispatching.
   */
  public void putMessages(List messages)
    throws QueueException
  {
    List deliveries;
    synchronized (this)
    {
      if (!running)
        throw new QueueHandlerClosedException("queue " + getQueueName() + " is stopped");
      try
      {
        for (int i = 0; i < messages.size(); i++)
        {
          MessageImpl m = (MessageImpl) messages.get(i);
          // the queue gives the message its own store id and index
          m.removeProperty(SID);
          m.removeProperty(ASID);
          // The extension comes from nextExtension++, so two messages with the same priority and
          // timestamp still get different, ordered ids.
          StoreId storeId = new StoreId(getQueueName(), m.getJMSDeliveryMode() == DeliveryMode.PERSISTENT,
                                        m.getJMSPriority(), m.getJMSTimestamp(), m.getJMSExpiration(), nextExtension++);
          // For a persistent message, cache.put writes to the store before the entry becomes
          // visible in entries.
          cache.put(storeId, m);
          entries.add(new Entry(storeId));
        }
      } catch (Exception e)
      {
        throw new QueueException("unable to put messages into " + getQueueName() + ": " + e);
      }
      // dispatch serves registered processors, and notifyAll then wakes the pulling getMessage
      // callers. deliver runs after the lock is released.
      deliveries = dispatch();
      notifyAll();
    }
    deliver(deliveries);
  }

  /**
   * An expiration of 0 means the message never expires. With expiration 1000, the message is
   * expired at now 1001 but not at now 1000.
   */
  private boolean isExpired(Entry e, long now)
  {
    return e.storeId.getExpiration() != 0 && e.storeId.getExpiration() < now;
  }

  /**
   * Locks the first unlocked, unexpired message that the selector chooses for the owner; expired
   * ones on the way are removed.
   */
  private Delivery lockNext(Object owner, Selector selector, MessageProcessor processor)
    throws Exception
  {
    long now = System.currentTimeMillis();
    for (Iterator iter = entries.iterator(); iter.hasNext();)
    {
      Entry e = (Entry) iter.next();
      // Locked messages are skipped even when expired; cleanUp skips them too.
      if (e.owner != null)
        continue;
      if (isExpired(e, now))
      {
        // The entry leaves the set before cache.remove deletes it from the store; if that throws,
        // the exception propagates from lockNext.
        iter.remove();
        cache.remove(e.storeId);
        continue;
      }
      // cache.get loads a swapped-out body from the store, so the selector always sees the full
      // message.
      Message m = cache.get(e.storeId);
      if (selector != null && !selector.isSelected(m))
        continue;
      e.owner = owner;
      e.index = String.valueOf(nextIndex++);
      m.setStringProperty(ASID, e.index);
      if (e.redelivered)
        m.setJMSRedelivered(true);
      // The processor is null when getMessage calls this.
      return new Delivery(processor, e.index, m);
    }
    return null;
  }

  /**
   * A negative timeout waits without limit (wait(0)), 0 returns at once, and a positive timeout
   * waits until its end. With timeout 500 at time 1000, end is 1500: a check at 1200 waits 300
   * more, and a wake at 1500 with no message gives wait 0, so it returns null. An interrupt also
   * returns null.
   */
  public synchronized Message getMessage(Object owner, Selector selector, long timeout)
    throws QueueException
  {
    long end = System.currentTimeMillis() + timeout;
    for (;;)
    {
      // Checked again after every wake, so stopQueue's notifyAll makes a waiting caller throw.
      if (!running)
        throw new QueueHandlerClosedException("queue " + getQueueName() + " is stopped");
      try
      {
        Delivery d = lockNext(owner, selector, null);
        if (d != null)
          return d.message;
      } catch (Exception e)
      {
        throw new QueueException("unable to get a message from " + getQueueName() + ": " + e);
      }
      long wait = timeout < 0 ? 0 : end - System.currentTimeMillis();
      if (timeout == 0 || (timeout > 0 && wait <= 0))
        return null;
      try
      {
        wait(wait);
      } catch (InterruptedException e)
      {
        return null;
      }
    }
  }

  /**
   * A message that is available now is handed over directly. Otherwise the processor waits in
   * registrations, with its timeout scheduled only when that timeout is positive. processMessage
   * runs after the lock is released.
   */
  public void registerMessageProcessor(Object owner, MessageProcessor processor)
    throws QueueException
  {
    Delivery d;
    synchronized (this)
    {
      if (!running)
        throw new QueueHandlerClosedException("queue " + getQueueName() + " is stopped");
      try
      {
        d = lockNext(owner, processor.getSelector(), processor);
      } catch (Exception e)
      {
        throw new QueueException("unable to get a message from " + getQueueName() + ": " + e);
      }
      if (d == null)
      {
        Registration r = new Registration(owner, processor);
        registrations.add(r);
        if (processor.getTimeout() > 0)
          timeouts.schedule(r, processor.getTimeout());
      }
    }
    if (d != null)
      d.processor.processMessage(d.index, d.message);
  }

  /**
   * Hands waiting processors the messages they choose; called with the lock held.
   */
  private List dispatch()
  {
    List deliveries = new ArrayList();
    for (Iterator iter = registrations.iterator(); iter.hasNext();)
    {
      Registration r = (Registration) iter.next();
      if (!r.processor.isValid())
      {
        iter.remove();
        r.cancel();
        continue;
      }
      try
      {
        Delivery d = lockNext(r.owner, r.processor.getSelector(), r.processor);
        if (d != null)
        {
          iter.remove();
          r.cancel();
          deliveries.add(d);
        }
      } catch (Exception ignored)
      {
      }
    }
    return deliveries;
  }

  private void deliver(List deliveries)
  {
    for (int i = 0; i < deliveries.size(); i++)
    {
      Delivery d = (Delivery) deliveries.get(i);
      d.processor.processMessage(d.index, d.message);
    }
  }

  /**
   * Each cancelled processor gets a QueueHandlerClosedException after its timeout is cancelled.
   */
  private void cancel(List cancelled)
  {
    for (int i = 0; i < cancelled.size(); i++)
    {
      Registration r = (Registration) cancelled.get(i);
      r.cancel();
      r.processor.processException(new QueueHandlerClosedException("queue handler is closed"));
    }
  }

  public void removeMessageProcessors(Object owner)
  {
    List cancelled = new ArrayList();
    synchronized (this)
    {
      for (Iterator iter = registrations.iterator(); iter.hasNext();)
      {
        Registration r = (Registration) iter.next();
        // Owners are matched by identity, not by equals.
        if (r.owner == owner)
        {
          iter.remove();
          cancelled.add(r);
        }
      }
    }
    cancel(cancelled);
  }

  /**
   * With msgIndex null, every message the owner has locked is removed; otherwise only the one with
   * that index. cache.remove also deletes the message from the store.
   */
  public synchronized void removeMessages(Object owner, String msgIndex)
    throws QueueException
  {
    try
    {
      for (Iterator iter = entries.iterator(); iter.hasNext();)
      {
        Entry e = (Entry) iter.next();
        if (e.owner == owner && (msgIndex == null || msgIndex.equals(e.index)))
        {
          iter.remove();
          cache.remove(e.storeId);
        }
      }
    } catch (Exception e)
    {
      throw new QueueException("unable to remove messages from " + getQueueName() + ": " + e);
    }
  }

  /**
   * Frees every message the owner has locked, then offers them to waiting processors and wakes
   * pulling callers, as putMessages does.
   */
  public void unlockMessages(Object owner, boolean markRedelivered)
  {
    List deliveries;
    synchronized (this)
    {
      for (Iterator iter = entries.iterator(); iter.hasNext();)
      {
        Entry e = (Entry) iter.next();
        if (e.owner == owner)
        {
          e.owner = null;
          e.index = null;
          e.redelivered |= markRedelivered;
        }
      }
      deliveries = dispatch();
      notifyAll();
    }
    deliver(deliveries);
  }

  public synchronized void cleanUp()
  {
    long now = System.currentTimeMillis();
    for (Iterator iter = entries.iterator(); iter.hasNext();)
    {
      Entry e = (Entry) iter.next();
      // Locked messages stay until their owner removes or unlocks them.
      if (e.owner == null && isExpired(e, now))
      {
        iter.remove();
        try
        {
          // A failure here is ignored, but the entry is already out of the set.
          cache.remove(e.storeId);
        } catch (Exception ignored)
        {
        }
      }
    }
  }

  public String toString()
  {
    return "[MessageQueue " + getQueueName() + ", " + entries.size() + " messages]";
  }
}
