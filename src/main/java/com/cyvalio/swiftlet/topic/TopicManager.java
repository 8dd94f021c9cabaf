package com.cyvalio.swiftlet.topic;

import com.cyvalio.jms.MessageImpl;
import com.cyvalio.jms.TopicImpl;
import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityChangeListener;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.auth.ActiveLogin;
import com.cyvalio.swiftlet.auth.AuthenticationException;
import com.cyvalio.swiftlet.auth.AuthenticationSwiftlet;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.queue.MessageProcessor;
import com.cyvalio.swiftlet.queue.QueueHandlerClosedException;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.queue.QueuePullTransaction;
import com.cyvalio.swiftlet.queue.QueuePushTransaction;
import com.cyvalio.swiftlet.queue.QueueReceiver;
import com.cyvalio.swiftlet.queue.QueueSender;
import com.cyvalio.swiftlet.queue.Selector;
import com.cyvalio.swiftlet.threadpool.ThreadPool;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.Message;

/**
 * sys$topicmanager: the topics of the config's topics list, each backed by a queue (tpc$topic).
 * A message published into a topic's queue is copied, once each, to every subscription whose
 * selector chooses it and that is not a noLocal subscription of the publishing connection:
 * temporary queues for subscribers, persistent queues (dur$clientid$name) for durable
 * subscriptions, which keep collecting while no consumer is there and are kept in the durable
 * store.
 */
public abstract class TopicManager extends Swiftlet
{
  /**
   * Example: topic a is backed by queue tpc$a, and durable x of client c by queue dur$c$x.
   */
  static final String TOPIC_QUEUE_PREFIX = "tpc$";
  static final String DURABLE_QUEUE_PREFIX = "dur$";

  Configuration config = null;
  QueueManager queueManager = null;
  AuthenticationSwiftlet authSwiftlet = null;
  LogSwiftlet logSwiftlet = null;
  ThreadPool pool = null;
  /**
   * Keyed by topic name; verifyTopic takes a key here to mean the topic exists.
   */
  Map forwarders = new HashMap();
  /**
   * Keyed by Integer subscriber id; durable subscriptions are kept here as well while active.
   */
  Map subscriptions = new HashMap();
  /**
   * Keyed by clientId$durableName; null until startup loads it.
   */
  HashMap durables = null;
  /**
   * Subscribers and durables take ids from this one counter, and ids are never reused.
   */
  int nextSubscriberId = 0;

  /** What is kept of a durable subscription in the durable store. */
  protected static class Durable implements Serializable
  {
    String clientId = null;
    String durableName = null;
    String topicName = null;
    Selector selector = null;
    boolean noLocal = false;
    String queueName = null;
  }

  /** A subscription: the queue its topic's messages are copied to. */
  class Subscription
  {
    String topicName = null;
    Selector selector = null;
    boolean noLocal = false;
    String queueName = null;
    Object loginId = null;
    QueueSender sender = null;
    Entity usage = null;
  }

  protected abstract HashMap loadDurables()
    throws IOException;

  protected abstract void saveDurables(HashMap durables)
    throws IOException;

  /**
   * @return the topic with the name of the queue that backs it
   */
  public TopicImpl verifyTopic(TopicImpl topic)
    throws Exception
  {
    String name = topic.getTopicName();
    if (!forwarders.containsKey(name))
      throw new Exception("unknown topic: " + name);
    // A new TopicImpl is built, so the caller's topic object is not modified.
    TopicImpl verified = new TopicImpl(name);
    verified.setQueueName(TOPIC_QUEUE_PREFIX + name);
    return verified;
  }

  private synchronized Subscription addSubscription(int id, String topicName, Selector selector, boolean noLocal,
                                                    String queueName, Object loginId, String clientId, String durableName)
  {
    Subscription s = new Subscription();
    s.topicName = topicName;
    s.selector = selector;
    s.noLocal = noLocal;
    s.queueName = queueName;
    s.loginId = loginId;
    // Durables are listed under "durables" and the others under "subscriber"; findDurable depends
    // on that parent name.
    EntityList list = (EntityList) config.getEntity("usage").getEntity(durableName == null ? "subscriber" : "durables");
    s.usage = list.createEntity();
    // Example: subscriber 7 is listed as "7", durable x of client c as "c$x", the same key as in
    // durables.
    s.usage.setName(durableName == null ? String.valueOf(id) : clientId + "$" + durableName);
    s.usage.setDynamicObject(s);
    try
    {
      setUsage(s.usage, "clientid", clientId);
      setUsage(s.usage, "durablename", durableName);
      setUsage(s.usage, "topic", topicName);
      setUsage(s.usage, "selector", selector == null ? null : selector.getSelectorCondition());
      setUsage(s.usage, "nolocal", new Boolean(noLocal));
      setUsage(s.usage, "boundto", queueName);
    } catch (Exception ignored)
    {
    }
    s.usage.createCommands();
    list.addEntity(s.usage);
    subscriptions.put(new Integer(id), s);
    return s;
  }

  private void setUsage(Entity usage, String name, Object value)
    throws Exception
  {
    Property prop = usage.getProperty(name);
    // Missing properties and null values are skipped, so a non-durable shows no durablename.
    if (prop != null && value != null)
    {
      // The properties are read-only for management and opened only for this write.
      prop.setReadOnly(false);
      prop.setValue(value);
      prop.setReadOnly(true);
    }
  }

  private synchronized void removeSubscription(Integer id)
  {
    Subscription s = (Subscription) subscriptions.remove(id);
    if (s != null)
    {
      s.usage.getParent().removeEntity(s.usage);
      // The sender is created only on first delivery in publish, so it may not exist yet.
      if (s.sender != null)
        s.sender.close();
    }
  }

  /**
   * Subscribes the queue of a subscriber to the topic.
   *
   * @return the subscriber id
   */
  public synchronized int subscribe(TopicImpl topic, Selector selector, boolean noLocal, String queueName, ActiveLogin activeLogin)
    throws AuthenticationException
  {
    authSwiftlet.verifyTopicReceiverSubscription(topic.getTopicName(), activeLogin.getLoginId());
    // The id is taken after the check, so a rejected subscriber uses no id.
    int id = nextSubscriberId++;
    addSubscription(id, topic.getTopicName(), selector, noLocal, queueName, activeLogin.getLoginId(), activeLogin.getClientId(), null);
    return id;
  }

  public synchronized void unsubscribe(int subscriberId)
  {
    removeSubscription(new Integer(subscriberId));
  }

  private Integer findDurable(String key)
  {
    for (Iterator iter = subscriptions.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry e = (Map.Entry) iter.next();
      // Only entries under "durables" count, so a plain subscriber is never taken for a durable.
      if (key.equals(((Subscription) e.getValue()).usage.getName()) && ((Subscription) e.getValue()).usage.getParent().getName().equals("durables"))
        return (Integer) e.getKey();
    }
    return null;
  }

  /**
   * Subscribes a durable subscription of the client id, or takes up the existing one; one with
   * another topic or selector is replaced.
   *
   * @return the name of the durable subscription's queue
   */
  public synchronized String subscribeDurable(String durableName, TopicImpl topic, Selector selector, boolean noLocal, ActiveLogin activeLogin)
    throws Exception
  {
    authSwiftlet.verifyTopicReceiverSubscription(topic.getTopicName(), activeLogin.getLoginId());
    String key = activeLogin.getClientId() + "$" + durableName;
    Durable d = (Durable) durables.get(key);
    String condition = selector == null ? null : selector.getSelectorCondition();
    // A different topic or selector text replaces the durable; two null selectors count as equal.
    if (d != null && (!d.topicName.equals(topic.getTopicName())
        || !(condition == null ? d.selector == null : d.selector != null && condition.equals(d.selector.getSelectorCondition()))))
    {
      // This also deletes the old durable's queue, so the messages collected for it are lost.
      deleteDurable(durableName, activeLogin);
      d = null;
    }
    // An active subscription for the same key is dropped, so every message is copied to the
    // durable queue only once.
    Integer id = findDurable(key);
    if (id != null)
      removeSubscription(id);
    if (d == null)
    {
      d = new Durable();
      d.clientId = activeLogin.getClientId();
      d.durableName = durableName;
      d.topicName = topic.getTopicName();
      d.selector = selector;
      d.queueName = DURABLE_QUEUE_PREFIX + key;
      durables.put(key, d);
    }
    // A change of noLocal alone keeps the durable and its queue and only updates the flag.
    d.noLocal = noLocal;
    // The queue survives restarts and is created only when it is missing.
    if (!queueManager.isQueueDefined(d.queueName))
      queueManager.createQueue(d.queueName, activeLogin);
    saveDurables(durables);
    addSubscription(nextSubscriberId++, d.topicName, d.selector, d.noLocal, d.queueName, activeLogin.getLoginId(), d.clientId, durableName);
    return d.queueName;
  }

  public synchronized void deleteDurable(String durableName, ActiveLogin activeLogin)
    throws Exception
  {
    String key = activeLogin.getClientId() + "$" + durableName;
    Durable d = (Durable) durables.remove(key);
    // An unknown name throws before anything is changed.
    if (d == null)
      throw new Exception("unknown durable subscription: " + durableName);
    Integer id = findDurable(key);
    if (id != null)
      removeSubscription(id);
    queueManager.deleteQueue(d.queueName);
    saveDurables(durables);
  }

  /**
   * Copies a message of the topic to its subscriptions.
   */
  void publish(String topicName, MessageImpl message)
  {
    List targets = new ArrayList();
    // Targets are collected under the lock and delivered outside it, so slow puts do not block
    // subscribe; a subscription removed in the meantime can still get this message.
    synchronized (this)
    {
      for (Iterator iter = subscriptions.values().iterator(); iter.hasNext();)
      {
        Subscription s = (Subscription) iter.next();
        if (s.topicName.equals(topicName))
          targets.add(s);
      }
    }
    Object publisher = null;
    try
    {
      // This property is set only when the sender had a login id; if it is null, noLocal skips
      // nothing.
      publisher = message.getStringProperty(QueuePushTransaction.LOGIN_ID);
    } catch (Exception ignored)
    {
    }
    for (int i = 0; i < targets.size(); i++)
    {
      Subscription s = (Subscription) targets.get(i);
      // Compared as strings because the property holds loginId.toString().
      if (s.noLocal && s.loginId != null && s.loginId.toString().equals(publisher))
        continue;
      if (s.selector != null && !s.selector.isSelected(message))
        continue;
      try
      {
        if (s.sender == null)
          s.sender = queueManager.createQueueSender(s.queueName, null);
        QueuePushTransaction t = s.sender.createTransaction();
        // Each subscription gets its own copy, so no two queues hold the same message object.
        t.putMessage(copy(message));
        t.commit();
      } catch (Exception e)
      {
        // A failure for one subscription is logged, and the others still get the message.
        logSwiftlet.logWarning(getName(), "unable to deliver to " + s.queueName + ": " + e);
      }
    }
  }

  private static MessageImpl copy(MessageImpl message)
    throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    message.writeContent(new DataOutputStream(bytes));
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    // writeContent must write this int first; createInstance uses it to pick the instance to fill.
    MessageImpl copy = MessageImpl.createInstance(in.readInt());
    copy.readContent(in);
    return copy;
  }

  /**
   * Takes the messages of a topic's queue, one at a time, and publishes them.
   */
  class TopicForwarder extends MessageProcessor
  {
    /**
     * One per topic, handling one message at a time: it registers again only after the current
     * message has been acknowledged.
     */
    String topicName = null;
    QueueReceiver receiver = null;
    QueuePullTransaction transaction = null;
    volatile boolean closed = false;
    String msgIndex = null;
    Message message = null;

    TopicForwarder(String topicName)
      throws Exception
    {
      this.topicName = topicName;
      receiver = queueManager.createQueueReceiver(TOPIC_QUEUE_PREFIX + topicName, null, null);
      // False: messages given back by this receiver are not marked redelivered.
      transaction = receiver.createTransaction(false);
      transaction.registerMessageProcessor(this);
    }

    public boolean isValid() { return !closed; }
    public boolean isLongRunner() { return false; }
    public String getDispatchToken() { return "sys$topicmanager"; }
    public String getDescription() { return "sys$topicmanager/TopicForwarder " + topicName; }

    /**
     * Waits for a message that is being published, so that it is acknowledged before the receiver
     * closes.
     */
    public synchronized void stop()
    {
      closed = true;
      receiver.close();
    }

    public void processMessage(String msgIndex, Message message)
    {
      // These fields are overwritten safely because no new message comes before run registers
      // again.
      this.msgIndex = msgIndex;
      this.message = message;
      // Publishing runs on the pool, so the queue's calling thread is not held.
      pool.dispatchTask(this);
    }

    public void processException(Exception exception)
    {
      // After stop, or once the receiver has closed, the processor is not registered again.
      if (closed || exception instanceof QueueHandlerClosedException)
        return;
      try
      {
        // Any other failure registers the processor again, so the topic keeps being forwarded.
        transaction.registerMessageProcessor(this);
      } catch (Exception ignored)
      {
      }
    }

    /**
     * Synchronized with stop, so stop waits for a publish that is running.
     */
    public synchronized void run()
    {
      // After stop the message stays in the topic queue; receiver.close has given it back.
      if (closed)
        return;
      // Publishing comes before the acknowledge, so a message leaves the topic queue only after
      // its copies have gone out.
      publish(topicName, (MessageImpl) message);
      try
      {
        transaction.acknowledgeMessage(msgIndex);
        transaction.registerMessageProcessor(this);
      } catch (Exception e)
      {
        // Errors after stop come from the closed receiver and are not logged.
        if (!closed)
          logSwiftlet.logError(getName(), "topic " + topicName + ": " + e);
      }
    }
  }

  /**
   * Starts publishing a topic, with its queue.
   */
  private void startTopic(String name)
    throws Exception
  {
    // An existing topic queue is kept together with the messages waiting in it.
    if (!queueManager.isQueueDefined(TOPIC_QUEUE_PREFIX + name))
      queueManager.createQueue(TOPIC_QUEUE_PREFIX + name, null);
    // The forwarder's constructor opens a receiver on the queue, so the queue must exist before
    // this.
    forwarders.put(name, new TopicForwarder(name));
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
    this.config = config;
    SwiftletManager manager = SwiftletManager.getInstance();
    queueManager = (QueueManager) manager.getSwiftlet("sys$queuemanager");
    authSwiftlet = (AuthenticationSwiftlet) manager.getSwiftlet("sys$authentication");
    logSwiftlet = (LogSwiftlet) manager.getSwiftlet("sys$log");
    pool = ((ThreadpoolSwiftlet) manager.getSwiftlet("sys$threadpool")).getPool("sys$topicmanager");
    try
    {
      // durable subscriptions first, so that what waits in a topic's queue from before a restart
      // reaches them
      durables = loadDurables();
      // A store with nothing saved may give null.
      if (durables == null)
        durables = new HashMap();
      for (Iterator iter = durables.values().iterator(); iter.hasNext();)
      {
        Durable d = (Durable) iter.next();
        if (!queueManager.isQueueDefined(d.queueName))
          queueManager.createQueue(d.queueName, null);
        // No login id is known after a restart, so noLocal filters nothing until a consumer
        // subscribes again.
        addSubscription(nextSubscriberId++, d.topicName, d.selector, d.noLocal, d.queueName, null, d.clientId, d.durableName);
      }
      for (Iterator iter = config.getEntity("topics").getEntities().keySet().iterator(); iter.hasNext();)
        startTopic((String) iter.next());
      ((EntityList) config.getEntity("topics")).setEntityChangeListener(new EntityChangeListener()
      {
        public void entityAdded(Entity parent, Entity newEntity)
          throws Exception
        {
          startTopic(newEntity.getName());
        }

        public void entityRemoved(Entity parent, Entity delEntity)
          throws Exception
        {
          ((TopicForwarder) forwarders.remove(delEntity.getName())).stop();
          // The forwarder is stopped before its queue is deleted.
          queueManager.deleteQueue(TOPIC_QUEUE_PREFIX + delEntity.getName());
        }
      });
    } catch (Exception e)
    {
      // This undoes whatever part of startup already ran.
      shutdown();
      throw new SwiftletException(e.toString());
    }
  }

  protected void shutdown()
    throws SwiftletException
  {
    for (Iterator iter = forwarders.values().iterator(); iter.hasNext();)
      ((TopicForwarder) iter.next()).stop();
    forwarders.clear();
    // The ids are copied first because removeSubscription changes the map.
    Integer[] ids = (Integer[]) subscriptions.keySet().toArray(new Integer[subscriptions.size()]);
    for (int i = 0; i < ids.length; i++)
      removeSubscription(ids[i]);
  }
}
