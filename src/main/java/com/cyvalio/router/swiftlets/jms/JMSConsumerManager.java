/*
 * Serves the consumer side of one JMS session on the router. It answers client requests to create
 * queue receivers, non-durable topic subscribers and durable subscriptions, keeps each consumer in
 * a slot list whose index is the id handed back to the client, and registers a management entity
 * for each. Messages leave either as replies to synchronous consume requests or as async delivery
 * requests, and both paths block in waitForDelivery until the connection is started or the manager
 * is closed. Outside transactions, non-client acknowledge modes acknowledge each message right
 * after it goes out. CLIENT_ACKNOWLEDGE instead queues store ids in messageList for a later
 * cumulative acknowledge, and commit, rollback and recover clear that list. close ends every
 * consumer, cancels pending requests and wakes waiting threads.
 */
package com.cyvalio.router.swiftlets.jms;

import com.cyvalio.jms.DestinationImpl;
import com.cyvalio.jms.MessageImpl;
import com.cyvalio.jms.QueueImpl;
import com.cyvalio.jms.TopicImpl;
import com.cyvalio.jms.smqp.AcknowledgeMessageRequest;
import com.cyvalio.jms.smqp.AsyncMessageDeliveryRequest;
import com.cyvalio.jms.smqp.CloseConsumerRequest;
import com.cyvalio.jms.smqp.ConsumeMessageReply;
import com.cyvalio.jms.smqp.ConsumeMessageRequest;
import com.cyvalio.jms.smqp.CreateConsumerReply;
import com.cyvalio.jms.smqp.CreateConsumerRequest;
import com.cyvalio.jms.smqp.CreateDurableReply;
import com.cyvalio.jms.smqp.CreateDurableRequest;
import com.cyvalio.jms.smqp.CreateSubscriberReply;
import com.cyvalio.jms.smqp.CreateSubscriberRequest;
import com.cyvalio.jms.smqp.DeleteDurableRequest;
import com.cyvalio.jms.smqp.RecoverSessionRequest;
import com.cyvalio.jms.smqp.RemoveMessageListenerRequest;
import com.cyvalio.jms.smqp.SetMessageListenerRequest;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.router.swiftlets.queue.ms.MessageSelector;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.auth.ActiveLogin;
import com.cyvalio.swiftlet.auth.AuthenticationException;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.topic.TopicManager;
import com.cyvalio.swiftlet.trace.TraceSpace;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import de.tordera.toolset.collection.ArrayListTool;
import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestRegistry;
import de.tordera.toolset.requestreply.TimeoutException;
import de.tordera.toolset.requestreply.TransportException;

import java.util.ArrayList;
import java.util.ListIterator;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TransactionInProgressException;

/**
 *  Manages JMS consumers, subscribers and durable subscriptions.
 *
 */
public class JMSConsumerManager
{
  QueueManager queueManager = null;
  TopicManager topicManager = null;
  JMSSwiftlet jmsSwiftlet = null;
  LogSwiftlet logSwiftlet = null;
  TraceSwiftlet traceSwiftlet = null;
  TraceSpace traceSpace = null;
  /**
   * Set in the constructor to the caller's prefix plus "/ConsumerManager" and passed on to every
   * consumer created here.
   */
  String tracePrefix;
  ActiveLogin activeLogin;
  /**
   * When true, no message is acknowledged here. Acknowledgement is left to commit and rollback,
   * and recover is refused.
   */
  boolean transacted;
  /**
   * Compared against Session.CLIENT_ACKNOWLEDGE. Any other value, such as AUTO or DUPS_OK, makes
   * this manager acknowledge each message itself after delivery.
   */
  int ackMode;
  /**
   * Set only by close. Once true, waitForDelivery stops blocking and both delivery paths drop
   * their message instead of sending it.
   */
  boolean closed = false;
  RequestRegistry requestRegistry;
  /**
   * Slot list guarded by its own monitor. The index of a slot is the queueConsumerId given to the
   * client. Closed consumers leave a null slot, which setFirstFreeOrExpand reuses before the list
   * grows.
   */
  ArrayList consumers = new ArrayList();
  /**
   * Entries are kept in delivery order, which the cumulative acknowledge in acknowledge depends
   * on. It is guarded by its own monitor and filled only for non-transacted CLIENT_ACKNOWLEDGE
   * sessions.
   */
  ArrayList messageList = new ArrayList();
  /**
   * Written without a lock by setConnectionStarted. Waiters re-read it under
   * connectionStopSemaphore after each wake-up.
   */
  boolean connectionStarted = false;
  Object xidSemaphore = new Object();
  /**
   * Monitor that delivery threads wait on until the connection starts. setConnectionStarted(true)
   * and close notify it.
   */
  Object connectionStopSemaphore = new Object();
  /**
   * The receiver, subscriber and durable lists come from the parent entity's children of those
   * names. Each consumer created here adds one entry to one of them.
   */
  EntityList receiverEntityList = null;
  EntityList subscriberEntityList = null;
  EntityList durableEntityList = null;

/**
 *  Constructor
 */
  JMSConsumerManager(String tracePrefix, Entity parent, ActiveLogin activeLogin, boolean transacted, int ackMode, RequestRegistry requestRegistry)
  {
    this.tracePrefix = tracePrefix;
    this.activeLogin = activeLogin;
    this.transacted = transacted;
    this.ackMode = ackMode;
    this.requestRegistry = requestRegistry;

    // Management entity lists
    receiverEntityList = (EntityList)parent.getEntity("receiver");
    subscriberEntityList = (EntityList)parent.getEntity("subscriber");
    durableEntityList = (EntityList)parent.getEntity("durable");

    // This overwrites the plain prefix assigned above, so every trace line from this manager
    // carries the "/ConsumerManager" suffix.
    this.tracePrefix = tracePrefix+"/ConsumerManager";
    // Swiftlets are looked up by their registered names. traceSpace is set only when a trace
    // swiftlet exists.
    traceSwiftlet = (TraceSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$trace");
    logSwiftlet = (LogSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$log");
    jmsSwiftlet = (JMSSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$jms");
    queueManager = (QueueManager)SwiftletManager.getInstance().getSwiftlet("sys$queuemanager");
    topicManager = (TopicManager)SwiftletManager.getInstance().getSwiftlet("sys$topicmanager");
    if (traceSwiftlet != null)
    {
      traceSpace = traceSwiftlet.getTraceSpace("kernel");
    }
  }

  /**
   * Returns null both for a freed slot and for an id at or beyond the list size. For example, with
   * three slots, id 5 gives null. Callers answer null with a "consumer id is invalid" reply.
   */
  private JMSConsumer getConsumer(int queueConsumerId)
  {
    JMSConsumer c = null;
    synchronized (consumers)
    {
      if (queueConsumerId < consumers.size())
        c = (JMSConsumer) consumers.get(queueConsumerId);
    }
    return c;
  }

  /**
   * Linear search that returns the first matching entry or -1. The caller must hold the
   * messageList monitor, as acknowledge does, because the list is read without locking here.
   */
  private int getMessageIndex(String storeId)
  {
    int index = -1;
    for (int i = 0; i < messageList.size(); i++)
    {
      if (storeId.equals(((MessageListEntry) messageList.get(i)).getStoreId()))
      {
        index = i;
        break;
      }
    }
    return index;
  }

/**
 *  Waits until the connection is started or this manager is closed
 */
  private void waitForDelivery()
  {
    // Fast exit for a closed manager, taken without entering the monitor.
    if (closed)
      return;
    // The flag is re-checked after every wake-up, because notifyAll also comes from close and the
    // thread may wake early. It is checked while holding the monitor, so a start cannot slip in
    // between the check and wait().
    synchronized (connectionStopSemaphore)
    {
      while (!connectionStarted && !closed)
      {
        try
        {
          if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": waitForDelivery ...");
          connectionStopSemaphore.wait();
        } catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * Starting the connection only releases blocked delivery threads. Stopping it rolls back every
   * consumer and clears messageList through rollback(false), so anything delivered but not yet
   * acknowledged is rolled back.
   */
  void setConnectionStarted(boolean connectionStarted)
  {
    this.connectionStarted = connectionStarted;
    if (connectionStarted)
    {
      synchronized (connectionStopSemaphore)
      {
        try
        {
          // notifyAll, not notify, because several delivery threads may be blocked at the same
          // time.
          connectionStopSemaphore.notifyAll();
        } catch (Exception e)
        {
        }
      }
    } else
    {
      // Rollback
      try
      {
        rollback(false);
      } catch (Exception e)
      {
        // A failed rollback on stop is logged and traced but not thrown, so stopping the
        // connection itself always completes.
        logSwiftlet.logError("sys$jms",tracePrefix+": got exception at stop connection/rollback: " + e);
        if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": got exception at stop connection/rollback: " + e);
      }
    }
  }

  boolean isConnectionStarted()
  {
    return connectionStarted;
  }

/**
 *  Creates a Consumer
 */
  void createConsumer(CreateConsumerRequest request)
  {
    // Exactly one reply is sent at the end, whether the consumer was created or not.
    CreateConsumerReply reply = (CreateConsumerReply) request.createReply();
    QueueImpl queue = request.getQueue();
    String messageSelector = request.getMessageSelector();
    MessageSelector ms = null;
    String qname = null;

    try
    {
      // If the name lookup throws, qname stays null. The endsWith check below then throws, which
      // the generic catch turns into a failed reply.
      qname = queue.getQueueName();
    } catch (JMSException ignored)
    {
    }

    try
    {
      // Only queues of this router are accepted. For example, "orders@r1" passes on a router named
      // "r1" and is refused on "r2".
      if (qname.endsWith("@" + SwiftletManager.getInstance().getRouterName()))
      {
        if (messageSelector != null)
        {
          // The selector is compiled before a slot is reserved, so an invalid selector leaves the
          // consumer list unchanged.
          ms = new MessageSelector(messageSelector);
          ms.compile();
        }
        int queueConsumerId = 0;
        JMSConsumer c = null;
        synchronized (consumers)
        {
          // The slot is reserved and filled under the same lock, so two concurrent creates cannot
          // receive the same id.
          queueConsumerId = ArrayListTool.setFirstFreeOrExpand(consumers, null);
          c = new JMSConsumer(tracePrefix, this, queueConsumerId, ms, activeLogin, qname);
          consumers.set(queueConsumerId, c);
        }
        if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": Creating consumer with selector: " + ms);
        reply.setOk(true);
        reply.setQueueConsumerId(queueConsumerId);
        // Create EntityManagement-Entity
        Entity consumerEntity = receiverEntityList.createEntity();
        consumerEntity.setName(qname+"-"+queueConsumerId);
        consumerEntity.setDynamicObject(c);
        consumerEntity.createCommands();
        Property prop = consumerEntity.getProperty("queue");
        prop.setValue(qname);
        prop.setReadOnly(true);
        prop = consumerEntity.getProperty("selector");
        if (ms != null)
          prop.setValue(ms.getConditionString());
        prop.setReadOnly(true);
        receiverEntityList.addEntity(consumerEntity);
      } else
        throw new Exception("Queue '" + qname + "' is not local! Can't create a Consumer on it!");
    } catch (InvalidSelectorException e)
    {
      logSwiftlet.logWarning("sys$jms",tracePrefix+": CreateConsumer has invalid Selector: " + e);
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": CreateConsumer has invalid Selector: " + e);
      reply.setOk(false);
      reply.setException(e);
    } catch (Exception e)
    {
      logSwiftlet.logWarning("sys$jms",tracePrefix+": Exception during create consumer: " + e);
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": Exception during create consumer: " + e);
      reply.setOk(false);
      reply.setException(e);
    }
    reply.send();
  }

/**
 *  Creates a Durable
 */
  void createDurable(CreateDurableRequest request)
  {
    CreateDurableReply reply = (CreateDurableReply) request.createReply();
    TopicImpl topic = request.getTopic();
    String messageSelector = request.getMessageSelector();
    boolean noLocal = request.isNoLocal();
    String durableName = request.getDurableName();
    MessageSelector ms = null;

    try
    {
      if (messageSelector != null)
      {
        ms = new MessageSelector(messageSelector);
        ms.compile();
      }
      int queueConsumerId = 0;
      // verifyTopic checks the client's topic first. subscribeDurable then returns the name of the
      // queue the durable subscription is bound to, and the consumer reads from that queue with
      // the same selector.
      TopicImpl topicImpl = topicManager.verifyTopic(topic);
      String qname = topicManager.subscribeDurable(durableName, topicImpl, ms, noLocal, activeLogin);
      JMSConsumer c = null;
      synchronized (consumers)
      {
        queueConsumerId = ArrayListTool.setFirstFreeOrExpand(consumers, null);
        c = new JMSConsumer(tracePrefix, this, queueConsumerId, ms, activeLogin, qname);
        consumers.set(queueConsumerId, c);
      }
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": Creating durable subscriber with selector: " + ms);
      reply.setOk(true);
      reply.setTopicSubscriberId(queueConsumerId);
      // Create EntityManagement-Entity
      Entity durableEntity = durableEntityList.createEntity();
      // The entity is named clientId$durableName, the key deleteDurable uses to find it. It gets
      // no dynamic object, so only deleteDurable removes it by name.
      durableEntity.setName(activeLogin.getClientId()+"$"+durableName);
      durableEntity.createCommands();
      Property prop = durableEntity.getProperty("clientid");
      prop.setValue(activeLogin.getClientId());
      prop.setReadOnly(true);
      prop = durableEntity.getProperty("durablename");
      prop.setValue(durableName);
      prop.setReadOnly(true);
      prop = durableEntity.getProperty("topic");
      prop.setValue(topicImpl.getTopicName());
      prop.setReadOnly(true);
      prop = durableEntity.getProperty("boundto");
      prop.setValue(qname);
      prop.setReadOnly(true);
      prop = durableEntity.getProperty("nolocal");
      // The Boolean wrapper stores the flag as an object property value.
      prop.setValue(new Boolean(noLocal));
      prop.setReadOnly(true);
      prop = durableEntity.getProperty("selector");
      if (ms != null)
        prop.setValue(ms.getConditionString());
      prop.setReadOnly(true);
      durableEntityList.addEntity(durableEntity);
    } catch (InvalidSelectorException e)
    {
      logSwiftlet.logWarning("sys$jms",tracePrefix+": CreateDurable has invalid Selector: " + e);
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": CreateDurable has invalid Selector: " + e);
      reply.setOk(false);
      reply.setException(e);
    } catch (Exception e)
    {
      logSwiftlet.logWarning("sys$jms",tracePrefix+": Exception during create durable: " + e);
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": Exception during create durable: " + e);
      reply.setOk(false);
      reply.setException(e);
    }
    reply.send();
  }

/**
 *  Deletes a Durable
 */
  void deleteDurable(DeleteDurableRequest request)
  {
    Reply reply = request.createReply();
    String durableName = request.getDurableName();

    try
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": Deleting durable: " + durableName);
      // The subscription is deleted in the topic manager first. If that throws, the management
      // entity is left in place and the reply reports the error.
      topicManager.deleteDurable(durableName, activeLogin);
      reply.setOk(true);
      // Remove EntityManagement-Entity
      Entity durableEntity = durableEntityList.getEntity(activeLogin.getClientId()+"$"+durableName);
      durableEntityList.removeEntity(durableEntity);
    } catch (Exception e)
    {
      logSwiftlet.logWarning("sys$jms",tracePrefix+": Exception during delete durable: " + e);
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": Exception during delete durable: " + e);
      reply.setOk(false);
      reply.setException(e);
    }
    reply.send();
  }

/**
 *  Creates a Subscriber
 */
  void createSubscriber(CreateSubscriberRequest request)
  {
    CreateSubscriberReply reply = (CreateSubscriberReply) request.createReply();
    TopicImpl topic = request.getTopic();
    String messageSelector = request.getMessageSelector();
    boolean noLocal = request.isNoLocal();
    MessageSelector ms = null;

    try
    {
      // Create EntityManagement-Entity
      Entity topicEntity = subscriberEntityList.createEntity();
      if (messageSelector != null)
      {
        ms = new MessageSelector(messageSelector);
        ms.compile();
      }
      int queueConsumerId = 0;
      // A TOPIC gets its own temporary queue and subscription.
      // Any other type is cast to QueueImpl and consumed directly, with no selector filtering by
      // the topic manager.
      if (topic.getType() == DestinationImpl.TOPIC)
      {
        TopicImpl topicImpl = topicManager.verifyTopic(topic);
        JMSConsumer c = null;
        // A fresh temporary queue receives this subscription's copies of the topic messages.
        // Selector and noLocal are applied by the topic manager through subscribe.
        String qname = queueManager.createTemporaryQueue();
        int subscriberId = 0;
        try
        {
          subscriberId = topicManager.subscribe(topicImpl, ms, noLocal, qname, activeLogin);
        } catch (AuthenticationException e)
        {
          // delete temporary queue if ACL denies
          queueManager.deleteTemporaryQueue(qname);
          throw e;
        }
        synchronized (consumers)
        {
          queueConsumerId = ArrayListTool.setFirstFreeOrExpand(consumers, null);
          // Created with a null selector because filtering already happened at subscription. The
          // subscriberId lets closeConsumer and close unsubscribe and delete the temporary queue
          // later.
          c = new JMSConsumer(tracePrefix, this, queueConsumerId, null, activeLogin, qname, subscriberId);
          consumers.set(queueConsumerId, c);
          // set Entity properties
          Property prop = topicEntity.getProperty("topic");
          // Each property is unlocked, set and locked again, so the value can be written while the
          // entity stays read-only for management.
          prop.setReadOnly(false);
          prop.setValue(topicImpl.getTopicName());
          prop.setReadOnly(true);
          prop = topicEntity.getProperty("boundto");
          prop.setReadOnly(false);
          prop.setValue(qname);
          prop.setReadOnly(true);
          topicEntity.setDynamicObject(c);
        }
        topicEntity.setName(topicImpl.getTopicName()+"-"+queueConsumerId);
      } else
      {
        // No topic subscription is made here. The consumer reads the named queue itself with ms
        // and keeps no subscriber id.
        String qname = ((QueueImpl) topic).getQueueName();
        JMSConsumer c = null;
        synchronized (consumers)
        {
          queueConsumerId = ArrayListTool.setFirstFreeOrExpand(consumers, null);
          c = new JMSConsumer(tracePrefix, this, queueConsumerId, ms, activeLogin, qname);
          consumers.set(queueConsumerId, c);
          topicEntity.setDynamicObject(c);
        }
        topicEntity.setName(qname+"-"+queueConsumerId);
        // set Entity properties
        Property prop = topicEntity.getProperty("temptopic");
        prop.setReadOnly(false);
        prop.setValue(new Boolean(true));
        prop.setReadOnly(true);
        prop = topicEntity.getProperty("boundto");
        prop.setReadOnly(false);
        prop.setValue(qname);
        prop.setReadOnly(true);
      }
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": Creating subscriber with selector: " + ms);
      reply.setOk(true);
      reply.setTopicSubscriberId(queueConsumerId);
      // set Entity properties
      Property prop = topicEntity.getProperty("nolocal");
      prop.setReadOnly(false);
      prop.setValue(new Boolean(noLocal));
      prop.setReadOnly(true);
      // Commands are created only after the branch-specific properties are set, and the selector
      // property is written after that.
      topicEntity.createCommands();
      prop = topicEntity.getProperty("selector");
      if (ms != null)
        prop.setValue(ms.getConditionString());
      prop.setReadOnly(true);
      subscriberEntityList.addEntity(topicEntity);
    } catch (InvalidSelectorException e)
    {
      logSwiftlet.logWarning("sys$jms",tracePrefix+": CreateSubscriber has invalid Selector: " + e);
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": CreateSubscriber has invalid Selector: " + e);
      reply.setOk(false);
      reply.setException(e);
    } catch (Exception e)
    {
      logSwiftlet.logWarning("sys$jms",tracePrefix+": Exception during create subscriber: " + e);
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": Exception during create subscriber: " + e);
      reply.setOk(false);
      reply.setException(e);
    }
    reply.send();
  }

/**
 *  Closes a Consumer
 */
  void closeConsumer(CloseConsumerRequest request)
  {
    Reply reply = request.createReply();
    int queueConsumerId = request.getQueueConsumerId();
    JMSConsumer c = getConsumer(queueConsumerId);
    if (c != null)
    {
      synchronized (consumers)
      {
        // The slot is freed before the consumer closes, so concurrent lookups get null at once and
        // the id can be reused.
        consumers.set(queueConsumerId, null);
      }
      c.close();
      int subscriberId = c.getSubscriberId();
      // A subscriber id other than -1 marks a non-durable topic subscriber, which also owns a
      // temporary queue. That queue's deletion errors are ignored so the close still succeeds.
      if (subscriberId != -1)
      {
        topicManager.unsubscribe(subscriberId);
        try
        {
          queueManager.deleteTemporaryQueue(c.getQueueName());
        } catch (Exception e)
        {
        }
        // Remove EntityManagement-Entity
        subscriberEntityList.removeDynamicEntity(c);
      } else
        // Remove EntityManagement-Entity
        receiverEntityList.removeDynamicEntity(c);
      reply.setOk(true);
    } else
    {
      reply.setOk(false);
      reply.setException(new Exception("consumer id is invalid: " + queueConsumerId));
    }
    reply.send();
  }

/**
 *  Consumes a message
 */
  void consumeMessage(ConsumeMessageRequest request)
  {
    ConsumeMessageReply reply = (ConsumeMessageReply) request.createReply();
    int queueConsumerId = request.getQueueConsumerId();
    JMSConsumer c = getConsumer(queueConsumerId);
    if (c != null)
    {
      boolean blocking = request.isBlocking();
      long timeout = request.getBlockTimeout();
      try
      {
        // A blocking request waits without a limit. A non-blocking one passes the client's timeout
        // to the consumer.
        if (blocking)
          c.consumeMessage(reply);
        else
          c.consumeMessage(reply, timeout);
      } catch (Exception e)
      {
        // On success nothing is sent here. Only failures are answered directly, with the cause
        // wrapped into a new exception.
        if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": Exception during consume message: " + e);
        reply.setOk(false);
        reply.setException(new Exception("exception during consume message: " + e));
        reply.send();
      }
    } else
    {
      reply.setOk(false);
      reply.setException(new Exception("consumer id is invalid: " + queueConsumerId));
      reply.send();
    }
  }

  /**
   * Sends the reply to a synchronous consume. msg may be null when nothing was received, and then
   * nothing is recorded or acknowledged.
   */
  void sendConsumeMessageReply(JMSConsumer c, ConsumeMessageReply reply, Message msg)
  {
    if (reply.isOk())
    {
      reply.setMessage((MessageImpl) msg);
      // Add to message list
      if (!transacted && msg != null && ackMode == Session.CLIENT_ACKNOWLEDGE)
      {
        synchronized (messageList)
        {
          try
          {
            messageList.add(new MessageListEntry(msg.getStringProperty("JMS_CYVALIO_ASID"), c));
          } catch (Exception ignored)
          {
          }
        }
      }
    }
    // Delivery blocks while the connection is stopped. If the manager closes meanwhile, the method
    // returns without sending, because close has already cancelled outstanding requests.
    waitForDelivery();
    if (closed)
      return;
    // In AUTO or DUPS_OK mode the message is acknowledged before the reply is sent. If that fails,
    // the reply is turned into an error carrying the exception.
    if (msg != null && !transacted && ackMode != Session.CLIENT_ACKNOWLEDGE)
    {
      try
      {
        // Acknowledge it here if AUTO_ACKNOWLEDGE or DUPS_OK_ACKNOWLEDGE
        c.acknowledge(msg.getStringProperty("JMS_CYVALIO_ASID"));
      } catch (Exception e)
      {
        reply.setOk(false);
        reply.setException(e);
      }
    }
    reply.send();
  }

/**
 *  Sets an async MessageListener
 */
  void setMessageListener(SetMessageListenerRequest request)
  {
    Reply reply = request.createReply();
    int queueConsumerId = request.getQueueConsumerId();
    JMSConsumer c = getConsumer(queueConsumerId);
    if (c != null)
    {
      // The dispatch and listener ids belong to the client side. They travel back in each async
      // delivery request so the client can route the message to its listener.
      int clientDispatchId = request.getClientDispatchId();
      int clientListenerId = request.getClientListenerId();
      try
      {
        c.setMessageListener(clientDispatchId, clientListenerId);
        reply.setOk(true);
      } catch (Exception e)
      {
        if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": set message listener failed: " + e.getMessage());
        reply.setOk(false);
        reply.setException(e);
      }
    } else
    {
      reply.setOk(false);
      reply.setException(new Exception("consumer id is invalid: " + queueConsumerId));
    }
    reply.send();
  }

/**
 *  Removes an async MessageListener
 */
  void removeMessageListener(RemoveMessageListenerRequest request)
  {
    Reply reply = request.createReply();
    int queueConsumerId = request.getQueueConsumerId();
    JMSConsumer c = getConsumer(queueConsumerId);
    if (c != null)
    {
      try
      {
        c.removeMessageListener();
        reply.setOk(true);
      } catch (Exception e)
      {
        if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": remove message listener failed: " + e.getMessage());
        reply.setOk(false);
        reply.setException(e);
      }
    } else
    {
      reply.setOk(false);
      reply.setException(new Exception("consumer id is invalid: " + queueConsumerId));
    }
    reply.send();
  }

/**
 *  commit
 */
  void commit() throws Exception
  {
    // Every live consumer commits under the consumer lock. If one throws, the loop stops, the
    // exception reaches the caller and messageList is not cleared.
    synchronized (consumers)
    {
      for (int i = 0; i < consumers.size(); i++)
      {
        JMSConsumer c = (JMSConsumer) consumers.get(i);
        if (c != null)
          c.commit();
      }
    }
    // After a successful commit no client acknowledgement is pending.
    synchronized (messageList)
    {
      messageList.clear();
    }
  }

/**
 *  rollback
 */
  void rollback() throws Exception
  {
    // A plain rollback delegates to rollback(boolean) with true.
    rollback(true);
  }

/**
 *  rollback
 */
  void rollback(boolean clearList) throws Exception
  {
    // As in commit, the first consumer that throws ends the loop, and the list is then left as it
    // is.
    synchronized (consumers)
    {
      for (int i = 0; i < consumers.size(); i++)
      {
        JMSConsumer c = (JMSConsumer) consumers.get(i);
        if (c != null)
          c.rollback();
      }
    }
    synchronized (messageList)
    {
      messageList.clear();
    }
  }

  /**
   *  acknowledge
   */
  void acknowledge(AcknowledgeMessageRequest request)
  {
    Reply reply = request.createReply();
    // The reply starts as success. A transacted session or an unknown store id therefore gets an
    // ok reply without acknowledging anything.
    reply.setOk(true);
    if (!transacted)
    {
      synchronized (messageList)
      {
        String storeId = request.getStoreId();
        int index = getMessageIndex(storeId);
        if (index != -1)
        {
          try
          {
            // Acknowledge this message and all messages received before it
            ListIterator iter = messageList.listIterator(index + 1);
            while (iter.hasPrevious())
            {
              MessageListEntry entry = (MessageListEntry) iter.previous();
              storeId = entry.getStoreId();
              JMSConsumer c = entry.getJMSConsumer();
              c.acknowledge(storeId);
              iter.remove();
            }
          } catch (Exception e)
          {
            reply.setOk(false);
            reply.setException(e);
          }
        }
      }
    }
    reply.send();
  }

  /**
   *  recoverSession
   */
  void recoverSession(RecoverSessionRequest request)
  {
    Reply reply = request.createReply();
    reply.setOk(true);
    if (!transacted)
    {
      synchronized (consumers)
      {
        // Unlike rollback, a failing consumer does not stop the loop. Every consumer is tried, and
        // the reply carries the last exception seen.
        for (int i = 0; i < consumers.size(); i++)
        {
          JMSConsumer c = (JMSConsumer) consumers.get(i);
          if (c != null)
          {
            try
            {
              c.rollback();
            } catch (Exception e)
            {
              reply.setOk(false);
              reply.setException(e);
            }
          }
        }
      }
      synchronized (messageList)
      {
        messageList.clear();
      }
    } else
    {
      reply.setOk(false);
      // Recover only applies to non-transacted sessions. A transacted session gets a
      // TransactionInProgressException in the reply.
      reply.setException(new TransactionInProgressException("This is a transacted session - recover not allowed"));
    }
    reply.send();
  }

/**
 *  Sends an async message through the Connection
 */
  void sendMessage(int clientDispatchId, int messageListenerId, int queueConsumerId, String storeId, Message message)
  {
    // Async delivery path, called with the listener ids the consumer was given in
    // setMessageListener.
    Request request = new AsyncMessageDeliveryRequest(clientDispatchId, messageListenerId, (MessageImpl) message);
    if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": " + request);

    // Add to message list; a consumer closed meanwhile has nothing left to acknowledge
    JMSConsumer consumer = getConsumer(queueConsumerId);
    // The entry is recorded before the wait, for the same reason as in sendConsumeMessageReply. A
    // null storeId or a consumer already closed adds nothing.
    if (!transacted && storeId != null && ackMode == Session.CLIENT_ACKNOWLEDGE && consumer != null)
    {
      synchronized (messageList)
      {
        messageList.add(new MessageListEntry(storeId, consumer));
      }
    }

    // Always require a reply
    request.setReplyRequired(true);
    // Wait for start of connection
    waitForDelivery();

    try
    {
      if (!closed)
      {
        // A TimeoutException from the request skips the acknowledgement and is swallowed. The
        // message then stays unacknowledged on the consumer's side.
        requestRegistry.request(request);
        if (!transacted && ackMode != Session.CLIENT_ACKNOWLEDGE)
        {
          synchronized (consumers)
          {
            try
            {
              // The consumer is fetched again under the lock because it may have been closed while
              // the request was pending. A missing consumer, from an empty slot or an id past the
              // list, ends in the ignored exception.
              JMSConsumer c = (JMSConsumer) consumers.get(queueConsumerId);
              c.acknowledge(storeId);
            } catch (Exception ignored)
            {
            }
          }
        }
      }
    } catch (TimeoutException ignored)
    {
    }
  }

/**
 *  Closes the consumerManager
 */
  void close()
  {
    // Set first so that delivery threads already past their checks see it after they wake.
    closed = true;
    // Close all Consumers
    synchronized (consumers)
    {
      for (int i = 0; i < consumers.size(); i++)
      {
        JMSConsumer c = (JMSConsumer) consumers.get(i);
        if (c != null)
        {
          // Subscriber consumers also drop their topic subscription and temporary queue here.
          // Their management entities are not removed by this loop.
          c.close();
          int subscriberId = c.getSubscriberId();
          if (subscriberId != -1)
          {
            topicManager.unsubscribe(subscriberId);
            try
            {
              queueManager.deleteTemporaryQueue(c.getQueueName());
            } catch (Exception ignored)
            {
            }
          }
        }
      }
      // After clearing, every later lookup by id returns null.
      consumers.clear();
    }
    // clear message list
    synchronized (messageList)
    {
      messageList.clear();
    }
    // Threads blocked in requestRegistry.request are released with a TransportException instead of
    // waiting for replies that will never come.
    requestRegistry.cancelAllRequests(new TransportException("Connection closed"));
    // wake up threads waiting for delivery
    synchronized (connectionStopSemaphore)
    {
      // connectionStarted is reset under the monitor before notifying. Woken waiters then leave
      // the wait loop through the closed flag.
      connectionStarted = false;
      try
      {
        connectionStopSemaphore.notifyAll();
      } catch (Exception ignored)
      {
      }
    }
  }

  /**
   * Pairs a delivered message's store id with the consumer that delivered it, so a later
   * acknowledge goes back to the right consumer.
   */
  private class MessageListEntry
  {
    String storeId = null;
    JMSConsumer consumer = null;

    MessageListEntry(String storeId, JMSConsumer consumer)
    {
      this.storeId = storeId;
      this.consumer = consumer;
    }

    String getStoreId()
    {
      return storeId;
    }

    JMSConsumer getJMSConsumer()
    {
      return consumer;
    }

    /**
     * Only the store id is shown, which keeps traces of messageList short.
     */
    public String toString()
    {
      return storeId;
    }
  }
}
