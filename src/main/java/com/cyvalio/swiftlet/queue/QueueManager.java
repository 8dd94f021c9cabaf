package com.cyvalio.swiftlet.queue;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityChangeListener;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.auth.ActiveLogin;
import com.cyvalio.swiftlet.timer.TimerSwiftlet;
import com.cyvalio.swiftlet.timer.event.TimerEvent;
import com.cyvalio.swiftlet.timer.event.TimerListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * sys$queuemanager: the queues of the router, from the config's queues list, plus temporary
 * queues and the unroutable queue. A queue is reached as "name" or "name@localrouter"; a name
 * qualified with another router reaches that router's outbound queue rt$router while it exists.
 * Each queue has a usage entity whose message count is refreshed every collect interval.
 */
public abstract class QueueManager extends Swiftlet
{
  public static final String UNROUTABLE_QUEUE = "unroutable";
  /**
   * The outbound queue for router r2 is named "rt$r2".
   */
  static final String PREFIX_ROUTING_QUEUE = "rt$";

  Entity root = null;
  EntityList queueList = null;
  EntityList usageList = null;
  /**
   * Keyed by local queue name.
   */
  Map queues = new HashMap();
  /**
   * Maps each sender or receiver to the list that holds its handler entity, so closing it can
   * remove that entity.
   */
  Map handlerEntities = new HashMap();
  /**
   * Counts across all queues, so handler entity names ("0", "1", ...) never repeat within a list.
   */
  long handlerCount = 0;
  long collectInterval = 0;
  TimerListener collector = null;

  protected abstract QueueFactory getQueueFactory();

  protected abstract String createTemporaryQueueName();

  public abstract boolean isTemporaryQueue(String queueName);

  private String getRouterName()
  {
    return SwiftletManager.getInstance().getRouterName();
  }

  /**
   * @return the local queue a name reaches
   */
  private synchronized String getLocalName(String queueName)
    throws UnknownQueueException
  {
    // Examples on local router r1: "q1" gives "q1", "q1@r1" gives "q1", and "q1@r2" gives "rt$r2"
    // if that queue exists, else this throws. Only the first '@' splits the name.
    int at = queueName.indexOf('@');
    if (at == -1)
      return queueName;
    String router = queueName.substring(at + 1);
    if (router.equals(getRouterName()))
      return queueName.substring(0, at);
    if (queues.containsKey(PREFIX_ROUTING_QUEUE + router))
      return PREFIX_ROUTING_QUEUE + router;
    throw new UnknownQueueException("no route to router '" + router + "' for queue " + queueName);
  }

  private synchronized AbstractQueue getQueue(String queueName)
    throws UnknownQueueException
  {
    AbstractQueue queue = (AbstractQueue) queues.get(getLocalName(queueName));
    // A name can resolve locally and still have no queue, such as "q9@r1" when q9 doesn't exist.
    if (queue == null)
      throw new UnknownQueueException("unknown queue: " + queueName);
    return queue;
  }

  public boolean isQueueDefined(String queueName)
  {
    try
    {
      getQueue(queueName);
      return true;
    } catch (UnknownQueueException e)
    {
      return false;
    }
  }

  /**
   * Creates and starts a queue with the cache size and cleanup interval of its queue entity.
   */
  private synchronized void startQueue(String name, Entity queueEntity)
    throws QueueException
  {
    // Duplicates are rejected before the factory runs.
    if (queues.containsKey(name))
      throw new QueueException("queue already exists: " + name);
    AbstractQueue queue = getQueueFactory().createQueue(name, queueEntity);
    queue.setQueueName(name);
    // Started before it is registered, so a queue that fails to start never enters the map or gets
    // a usage entity.
    queue.startQueue();
    queues.put(name, queue);
    Entity usage = usageList.createEntity();
    usage.setName(name);
    // collect reads the message count through this queue object.
    usage.setDynamicObject(queue);
    usage.createCommands();
    usageList.addEntity(usage);
  }

  private synchronized void stopQueue(String name)
  {
    AbstractQueue queue = (AbstractQueue) queues.remove(name);
    if (queue != null)
    {
      queue.stopQueue();
      // The usage entity is found by its queue object.
      usageList.removeDynamicEntity(queue);
    }
  }

  /**
   * Creates a queue of this router, and its entry in the queues list.
   */
  public synchronized void createQueue(String queueName, ActiveLogin activeLogin)
    throws QueueException
  {
    String name = queueName;
    // Only the local router's name may follow '@', and the stored name drops it.
    if (name.indexOf('@') != -1)
    {
      if (!name.substring(name.indexOf('@') + 1).equals(getRouterName()))
        throw new QueueException("a queue can only be created on the local router: " + queueName);
      name = name.substring(0, name.indexOf('@'));
    }
    Entity queueEntity = queueList.createEntity();
    queueEntity.setName(name);
    // The queue starts before its entity is added, so a duplicate or a failed start leaves the
    // queues list unchanged.
    startQueue(name, queueEntity);
    queueEntity.createCommands();
    queueList.addEntity(queueEntity);
  }

  /**
   * Deletes a queue of this router with its messages, and its entry in the queues list.
   */
  public synchronized void deleteQueue(String queueName)
    throws QueueException, UnknownQueueException
  {
    // Resolved like any other name, so "q1@r1" on router r1 deletes q1.
    AbstractQueue queue = getQueue(queueName);
    String name = queue.getQueueName();
    // Stopped before its content is deleted, so waiting receivers get a
    // QueueHandlerClosedException first.
    stopQueue(name);
    queue.deleteContent();
    queueList.removeEntity(queueList.getEntity(name));
  }

  /**
   * @return the qualified name of a new temporary queue
   */
  public synchronized String createTemporaryQueue()
    throws QueueException
  {
    String name = createTemporaryQueueName();
    // The entity is never added to the queues list, so a temporary queue gets a usage entry but no
    // configured entry.
    startQueue(name, queueList.createEntity());
    // Example: name t1 on router r1 gives "t1@r1".
    return name + "@" + getRouterName();
  }

  public synchronized void deleteTemporaryQueue(String queueName)
    throws QueueException, UnknownQueueException
  {
    String name = queueName.indexOf('@') == -1 ? queueName : queueName.substring(0, queueName.indexOf('@'));
    AbstractQueue queue = (AbstractQueue) queues.get(name);
    // Only names that isTemporaryQueue accepts are deleted here. The router part of the name is
    // not checked.
    if (queue == null || !isTemporaryQueue(name))
      throw new UnknownQueueException("unknown temporary queue: " + queueName);
    stopQueue(name);
    queue.deleteContent();
  }

  private Entity addHandlerEntity(String queueName, String listName, Object handler, ActiveLogin activeLogin, Selector selector)
  {
    Entity usage = usageList.getEntity(queueName);
    // A queue without a usage entity gets no handler entity, and the callers ignore the null.
    if (usage == null)
      return null;
    EntityList list = (EntityList) usage.getEntity(listName);
    Entity e = list.createEntity();
    e.setName(String.valueOf(handlerCount++));
    e.setDynamicObject(handler);
    try
    {
      if (activeLogin != null)
      {
        e.getProperty("username").setValue(activeLogin.getUserName());
        e.getProperty("clientid").setValue(activeLogin.getClientId());
      }
      if (selector != null)
        e.getProperty("selector").setValue(selector.getSelectorCondition());
    } catch (Exception ignored)
    {
    }
    e.createCommands();
    list.addEntity(e);
    handlerEntities.put(handler, list);
    return e;
  }

  private synchronized void removeHandlerEntity(Object handler)
  {
    EntityList list = (EntityList) handlerEntities.remove(handler);
    if (list != null)
      list.removeDynamicEntity(handler);
  }

  public synchronized QueueSender createQueueSender(String queueName, ActiveLogin activeLogin)
    throws QueueException, UnknownQueueException
  {
    AbstractQueue queue = getQueue(queueName);
    QueueSender sender = new QueueSender(this, queue, queueName, activeLogin == null ? null : activeLogin.getLoginId());
    // Filed under the resolved local name, so a sender to "q1@r2" shows up under rt$r2.
    addHandlerEntity(queue.getQueueName(), "sender", sender, activeLogin, null);
    return sender;
  }

  public synchronized QueueReceiver createQueueReceiver(String queueName, ActiveLogin activeLogin, Selector selector)
    throws QueueException, UnknownQueueException
  {
    AbstractQueue queue = getQueue(queueName);
    QueueReceiver receiver = new QueueReceiver(this, queue, queueName);
    addHandlerEntity(queue.getQueueName(), "receiver", receiver, activeLogin, selector);
    return receiver;
  }

  void senderClosed(QueueSender sender)
  {
    removeHandlerEntity(sender);
  }

  void receiverClosed(QueueReceiver receiver)
  {
    removeHandlerEntity(receiver);
  }

  /**
   * Refreshes the message count of every queue's usage entity.
   */
  private void collect()
  {
    Map usages = usageList.getEntities();
    for (Iterator iter = usages.values().iterator(); iter.hasNext();)
    {
      Entity usage = (Entity) iter.next();
      AbstractQueue queue = (AbstractQueue) usage.getDynamicObject();
      Property prop = usage.getProperty("messagecount");
      // Read-only is lifted only for this update and then set again.
      prop.setReadOnly(false);
      try
      {
        // If the update fails, the previous count stays.
        prop.setValue(new Long(queue.getNumberQueueMessages()));
      } catch (Exception ignored)
      {
      }
      prop.setReadOnly(true);
    }
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
    root = config;
    queueList = (EntityList) root.getEntity("queues");
    usageList = (EntityList) root.getEntity("usage");
    // Set before the configured queues start; queues added to or removed from the list at runtime
    // are started or deleted here.
    queueList.setEntityChangeListener(new EntityChangeListener()
    {
      public void entityAdded(Entity parent, Entity newEntity)
        throws Exception
      {
        startQueue(newEntity.getName(), newEntity);
      }

      public void entityRemoved(Entity parent, Entity delEntity)
        throws Exception
      {
        deleteQueue(delEntity.getName());
      }
    });
    try
    {
      Map configured = queueList.getEntities();
      for (Iterator iter = configured.values().iterator(); iter.hasNext();)
      {
        Entity queueEntity = (Entity) iter.next();
        startQueue(queueEntity.getName(), queueEntity);
      }
      // The unroutable queue always exists after startup and is created only if the config doesn't
      // list it.
      if (!queues.containsKey(UNROUTABLE_QUEUE))
        createQueue(UNROUTABLE_QUEUE, null);
    } catch (QueueException e)
    {
      // Stops the queues that already started before reporting the failure.
      shutdown();
      throw new SwiftletException(e.getMessage());
    }
    // The collect.interval value must be a Long, and 0 or less turns collection off.
    collectInterval = ((Long) root.getProperty("collect.interval").getValue()).longValue();
    TimerSwiftlet timer = (TimerSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$timer");
    // getSwiftlet only finds swiftlets started earlier, so sys$timer must come before this
    // swiftlet in the config or counts are never refreshed.
    if (timer != null && collectInterval > 0)
    {
      collector = new TimerListener()
      {
        public void performTimeAction(TimerEvent event)
        {
          collect();
        }
      };
      timer.addTimerListener(collectInterval, collector, true);
    }
  }

  protected void shutdown()
    throws SwiftletException
  {
    // Removal passes the same interval that was used when the listener was added.
    if (collector != null)
    {
      TimerSwiftlet timer = (TimerSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$timer");
      if (timer != null)
        timer.removeTimerListener(collectInterval, collector);
      collector = null;
    }
    synchronized (this)
    {
      // The names are copied to an array because stopQueue removes entries from the map.
      String[] names = (String[]) queues.keySet().toArray(new String[queues.size()]);
      for (int i = 0; i < names.length; i++)
        stopQueue(names[i]);
      handlerEntities.clear();
    }
  }
}
