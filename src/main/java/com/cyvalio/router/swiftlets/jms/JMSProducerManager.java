/*
 * Serves a client session's producer requests and keeps one JMSProducer per target queue, shared
 * by every sender and publisher of the session that writes to that queue. Producers are found by
 * queue name in the producers map and by id in producerList, where the id is the list slot. Topic
 * destinations are mapped to their backing queue through the topic manager, and sends to
 * non-temporary topics without a producer id are first checked for a sender subscription. In a
 * non-transacted session each produce request is committed at once. Otherwise messages collect in
 * the producers' transactions until commit or rollback walks all producers.
 */
package com.cyvalio.router.swiftlets.jms;

import com.cyvalio.jms.DestinationImpl;
import com.cyvalio.jms.QueueImpl;
import com.cyvalio.jms.TopicImpl;
import com.cyvalio.jms.smqp.CloseProducerReply;
import com.cyvalio.jms.smqp.CloseProducerRequest;
import com.cyvalio.jms.smqp.CreateProducerReply;
import com.cyvalio.jms.smqp.CreateProducerRequest;
import com.cyvalio.jms.smqp.CreatePublisherReply;
import com.cyvalio.jms.smqp.CreatePublisherRequest;
import com.cyvalio.jms.smqp.ProduceMessageReply;
import com.cyvalio.jms.smqp.ProduceMessageRequest;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.auth.ActiveLogin;
import com.cyvalio.swiftlet.auth.AuthenticationSwiftlet;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.topic.TopicManager;
import com.cyvalio.swiftlet.trace.TraceSpace;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import de.tordera.toolset.collection.ArrayListTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.Queue;

/** Represents a Producer Manager
 *
 */
public class JMSProducerManager
{
  QueueManager queueManager = null;
  TopicManager topicManager = null;
  AuthenticationSwiftlet authSwiftlet = null;
  LogSwiftlet logSwiftlet = null;
  TraceSwiftlet traceSwiftlet = null;
  TraceSpace traceSpace = null;
  String tracePrefix = null;
  ActiveLogin activeLogin = null;
  boolean transacted;
  /**
   * Keyed by queue name. The blocks that change producerList do so under this map's lock.
   */
  HashMap producers = new HashMap();
  /**
   * Indexed by producer id. The id is the slot returned by ArrayListTool.setFirstFreeOrExpand.
   */
  ArrayList producerList = new ArrayList();
  EntityList senderEntityList = null;
  EntityList publisherEntityList = null;

  /**
   * Takes the sender and publisher entity lists from the session's management entity. The trace
   * space is fetched only when a trace swiftlet is present.
   */
  JMSProducerManager(String tracePrefix, Entity entity, ActiveLogin activeLogin, boolean transacted)
  {
    this.tracePrefix = tracePrefix;
    this.activeLogin = activeLogin;
    this.transacted = transacted;
    senderEntityList = (EntityList) entity.getEntity("sender");
    publisherEntityList = (EntityList) entity.getEntity("publisher");

    this.tracePrefix += "/JMSProducerManager";
    traceSwiftlet = (TraceSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$trace");
    logSwiftlet = (LogSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$log");
    queueManager = (QueueManager) SwiftletManager.getInstance().getSwiftlet("sys$queuemanager");
    topicManager = (TopicManager) SwiftletManager.getInstance().getSwiftlet("sys$topicmanager");
    authSwiftlet = (AuthenticationSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$authentication");
    if (traceSwiftlet != null)
      traceSpace = traceSwiftlet.getTraceSpace("kernel");
  }

  private JMSProducer getOrCreateProducer(Destination destination) throws Exception
  {
    Queue queue = null;
    String queueName = null;
    // every type but TOPIC is queue-based
    switch (((DestinationImpl)destination).getType())
    {
      case DestinationImpl.QUEUE:
      case DestinationImpl.TEMP_TOPIC:
      case DestinationImpl.TEMP_QUEUE:
        queueName = ((QueueImpl)destination).getQueueName();
        break;
      // A topic is verified by the topic manager, which returns the queue behind it, and that
      // queue's name becomes the map key.
      case DestinationImpl.TOPIC:
        queue = topicManager.verifyTopic((TopicImpl)destination);
        queueName = queue.getQueueName();
        break;
    }
    JMSProducer producer;
    // Lookup and creation share one lock, so two requests for the same queue cannot create two
    // producers. The slot is reserved with null before the producer is built and filled after it
    // is put in the map. If the constructor throws, the slot stays null and the map is unchanged.
    synchronized (producers)
    {
      producer = (JMSProducer)producers.get(queueName);
      if (producer == null)
      {
        if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": creating new producer for queue: "+queueName);
        int id = ArrayListTool.setFirstFreeOrExpand(producerList,null);
        producer = new JMSProducer(id,queueName,activeLogin);
        producers.put(queueName,producer);
        producerList.set(id,producer);
      }
    }
    return producer;
  }

  /**
   * Used for messages sent without a producer id, where the destination comes from the message
   * itself.
   */
  private JMSProducer getOrCreateSenderProducer(Destination destination) throws Exception
  {
    if (destination instanceof TopicImpl)
    {
      TopicImpl topic = (TopicImpl)destination;
      // Temporary topics skip the sender subscription check.
      if (topic.getType() != DestinationImpl.TEMP_TOPIC)
        authSwiftlet.verifyTopicSenderSubscription(topic.getTopicName(),activeLogin.getLoginId());
    }
    return getOrCreateProducer(destination);
  }

  /**
   * Creates or reuses the topic's producer, answers with its id and adds a publisher entity named
   * "<topic>-<id>", for example "news-0". The reply is sent only at the end, so an entity error
   * turns it into a failure even though ok was already set.
   */
  void createPublisher(CreatePublisherRequest req)
  {
    CreatePublisherReply reply = (CreatePublisherReply)req.createReply();
    TopicImpl topic = req.getTopic();
    try
    {
      if (topic.getType() != 2)
        authSwiftlet.verifyTopicSenderSubscription(topic.getTopicName(),activeLogin.getLoginId());
      JMSProducer producer = getOrCreateProducer(topic);
      reply.setTopicPublisherId(producer.getProducerId());
      reply.setOk(true);
      Entity prodEntity = publisherEntityList.createEntity();
      prodEntity.setName(topic.getTopicName()+"-"+producer.getProducerId());
      prodEntity.setDynamicObject(producer);
      prodEntity.createCommands();
      // The topic property is made writable just long enough to set its value, then made read-only
      // again.
      Property prop = prodEntity.getProperty("topic");
      prop.setReadOnly(false);
      prop.setValue(topic.getTopicName());
      prop.setReadOnly(true);
      publisherEntityList.addEntity(prodEntity);
    }
    catch (Exception e)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": exception creating publisher: "+e.getMessage());
      logSwiftlet.logError("sys$jms",tracePrefix+": exception creating publisher: "+e.getMessage());
      reply.setOk(false);
      reply.setException(e);
    }
    reply.send();
  }

  /**
   * Follows the createPublisher flow for queues, without a subscription check. Every sender on the
   * same queue gets the same producer id.
   */
  void createProducer(CreateProducerRequest req)
  {
    CreateProducerReply reply = (CreateProducerReply)req.createReply();
    Queue queue = req.getQueue();
    try
    {
      JMSProducer producer = getOrCreateProducer(queue);
      reply.setQueueProducerId(producer.getProducerId());
      reply.setOk(true);
      Entity prodEntity = senderEntityList.createEntity();
      prodEntity.setName(queue.getQueueName()+"-"+producer.getProducerId());
      prodEntity.setDynamicObject(producer);
      prodEntity.createCommands();
      Property prop = prodEntity.getProperty("queue");
      prop.setValue(queue.getQueueName());
      prop.setReadOnly(true);
      senderEntityList.addEntity(prodEntity);
    }
    catch (Exception e)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": exception creating producer: "+e.getMessage());
      logSwiftlet.logError("sys$jms",tracePrefix+": exception creating producer: "+e.getMessage());
      reply.setOk(false);
      reply.setException(e);
    }
    reply.send();
  }

  /**
   * Removes the producer's entities from both lists. The producer stays in the map and in the
   * list, so later requests for the same queue reuse it.
   */
  void closeProducer(CloseProducerRequest req)
  {
    JMSProducer producer = (JMSProducer) producerList.get(req.getQueueProducerId());
    senderEntityList.removeDynamicEntity(producer);
    publisherEntityList.removeDynamicEntity(producer);
    CloseProducerReply reply = (CloseProducerReply) req.createReply();
    reply.setOk(true);
    reply.send();
  }

  /**
   * Producer id -1 means an unnamed send, with the producer chosen from the message's destination.
   * Without a transaction the message is put and committed at once, and the reply carries the
   * sender's flow-control delay. In a transacted session this request only resolves the producer
   * and answers ok.
   */
  void produceMessage(ProduceMessageRequest req)
  {
    ProduceMessageReply reply = (ProduceMessageReply) req.createReply();
    Message msg = req.getMessage();
    int producerId = req.getQueueProducerId();
    JMSProducer producer = null;
    try
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": produce message, producerId: "+producerId);
      if (producerId == -1)
        producer = getOrCreateSenderProducer(msg.getJMSDestination());
      else
        producer = (JMSProducer) producerList.get(producerId);
      if (!transacted)
      {
        producer.produceMessage(msg);
        producer.commit();
        reply.setDelay(producer.getFlowControlDelay());
      }
      reply.setOk(true);
    }
    catch (Exception e)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": produce messages failed: "+e.getMessage());
      // Rolls back a non-transacted producer so that a partly done put does not stay in the open
      // transaction and get committed by a later request. Rollback errors are ignored so that the
      // original exception is reported.
      try
      {
        if (!transacted && producer != null)
          producer.rollback();
      }
      catch (Exception ignored){}
      reply.setOk(false);
      reply.setException(e);
    }
    reply.send();
  }

  /**
   * Puts a message into the producer's open transaction without committing it. The caller finishes
   * the transaction with this manager's commit or rollback. An id with no producer makes the put
   * throw.
   */
  void produceMessage(int producerId, Message message) throws Exception
  {
    JMSProducer producer = null;
    if (producerId == -1)
      producer = getOrCreateSenderProducer(message.getJMSDestination());
    else
      producer = (JMSProducer) producerList.get(producerId);
    producer.produceMessage(message);
  }

  /**
   * Commits every producer and returns the largest flow-control delay among them: delays 0, 50 and
   * 20 give 50. The first commit that throws stops the loop, and producers not yet reached stay
   * uncommitted.
   */
  long commit() throws Exception
  {
    long delay = 0;
    synchronized (producers)
    {
      Iterator iter = producers.entrySet().iterator();
      JMSProducer producer = null;
      Map.Entry entry;
      while (iter.hasNext())
      {
        entry = (Map.Entry) iter.next();
        producer = (JMSProducer)entry.getValue();
        producer.commit();
        long prodDelay = producer.getFlowControlDelay();
        delay = Math.max(delay,prodDelay);
      }
      return delay;
    }
  }

  /**
   * Producers without an open transaction are left untouched by their rollback.
   */
  void rollback() throws Exception
  {
    synchronized (producers)
    {
      for (Iterator iter1 = producers.entrySet().iterator(); iter1.hasNext();)
        ((JMSProducer) ((Map.Entry) iter1.next()).getValue()).rollback();
    }
  }

  /**
   * Each producer is rolled back and closed inside its own try, so one failure does not stop the
   * rest. Both lookups are then emptied.
   */
  void close()
  {
    synchronized (producers)
    {
      Iterator iter = producers.entrySet().iterator();
      JMSProducer producer = null;
      Map.Entry entry;
      while (iter.hasNext())
      {
        entry = (Map.Entry) iter.next();
        producer = (JMSProducer)entry.getValue();
        try
        {
          producer.rollback();
          producer.close();
        } catch (Exception ignored){}
      }
      producers.clear();
      producerList.clear();
    }
  }
}
