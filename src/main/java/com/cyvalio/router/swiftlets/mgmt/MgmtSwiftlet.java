/*
 * Answers management requests taken one at a time from the management queue and pushes
 * configuration changes to clients that hold a lease. startup creates the queue if needed,
 * registers a RequestProcessor on a pull transaction and starts an UpdateSender queue on a
 * thread-pool thread. Each request is served on a pool thread, answered to its reply-to queue and
 * acknowledged, and then the processor registers again for the next one. The router configuration
 * instance gathers the swiftlets' configurations on demand and reports its changes to this
 * swiftlet as watch listener, which queues them for UpdateSender. The leases map is shared by
 * serve and UpdateSender, which synchronize on it.
 */
package com.cyvalio.router.swiftlets.mgmt;

import com.cyvalio.admin.protocol.AdminProtocol;
import com.cyvalio.admin.protocol.MgmtUpdate;
import com.cyvalio.jms.ObjectMessageImpl;
import com.cyvalio.jms.QueueImpl;
import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityWatchListener;
import com.cyvalio.mgmt.Lease;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;
import com.cyvalio.mgmt.RouterConfigInstance;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.queue.MessageProcessor;
import com.cyvalio.swiftlet.queue.QueueHandlerClosedException;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.queue.QueuePullTransaction;
import com.cyvalio.swiftlet.queue.QueuePushTransaction;
import com.cyvalio.swiftlet.queue.QueueReceiver;
import com.cyvalio.swiftlet.queue.QueueSender;
import com.cyvalio.swiftlet.threadpool.ThreadPool;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;
import com.cyvalio.util.SwiftUtilities;

import de.tordera.toolset.queue.RunnableQueue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.Message;

/**
 * sys$mgmt: serves the management queue. Each request is an ObjectMessage holding
 * {context, command}, a context being the path of entity names from the router down; the answer
 * goes to the request's JMSReplyTo as an ObjectMessage: the router's configuration for getconfig,
 * else a result array (null when a command succeeded). While a client's lease lasts, every change
 * of the configuration (an entity added or removed, a property changed) goes to the lease's queue
 * as an MgmtUpdate.
 */
public class MgmtSwiftlet extends Swiftlet
  implements EntityWatchListener
{
  LogSwiftlet logSwiftlet = null;
  QueueManager queueManager = null;
  ThreadPool pool = null;
  /**
   * Root entity named after the router; swiftlet configurations are added below it on demand by
   * getRouterConfigInstance.
   */
  RouterConfigInstance instance = null;
  QueueReceiver receiver = null;
  QueuePullTransaction transaction = null;
  RequestProcessor processor = null;
  /**
   * Lease queue name to {expiry time in milliseconds as Long, QueueSender}; serve and UpdateSender
   * access it under synchronized (leases).
   */
  Map leases = new HashMap();
  UpdateSender updateSender = null;

  public Configuration getConfigurationTemplate()
  {
    MetaData meta = new MetaData("Management Swiftlet", "IIT GmbH, Bremen/Germany", "1.2", "Serves the Management Queue");
    meta.setName("sys$mgmt");
    meta.setClassName(MgmtSwiftlet.class.getName());
    return new Configuration(meta);
  }

  /**
   * @return the router's configuration, with every running swiftlet's
   */
  synchronized RouterConfigInstance getRouterConfigInstance()
  {
    String[] names = SwiftletManager.getInstance().getSwiftletNames();
    // Adds the configuration of each swiftlet not yet present, so swiftlets started later appear
    // on the next call; entries already present are kept, not replaced.
    for (int i = 0; i < names.length; i++)
      if (instance.getEntity(names[i]) == null)
        instance.addEntity(SwiftletManager.getInstance().getConfiguration(names[i]));
    return instance;
  }

  /**
   * @return the entity the context path leads to, or null
   */
  Entity getEntity(String[] context)
  {
    Entity entity = getRouterConfigInstance();
    // Walks one name per level and stops at the first missing name; for example, {"sys$jms",
    // "listeners"} gives the listeners entity, and a null or empty context gives the router
    // itself.
    for (int i = 0; context != null && i < context.length && entity != null; i++)
      entity = entity.getEntity(context[i]);
    return entity;
  }

  private String[] error(String message)
  {
    // The first element marks the answer as an error, and the second carries the text.
    return new String[]{AdminProtocol.ERROR, message};
  }

  /**
   * The entities (name followed by "/") and properties (name = value) at the context.
   */
  private String[] list(String[] context, boolean entities, boolean properties)
  {
    Entity entity = getEntity(context);
    if (entity == null)
      return error("Unknown context: " + SwiftUtilities.concat(context, "/"));
    List lines = new ArrayList();
    // The result marker comes first, then entity lines, then property lines; for example, an
    // entity "plain" and a property port 4001 give {RESULT, "plain/", "port = 4001"}.
    lines.add(AdminProtocol.RESULT);
    if (entities)
      for (Iterator iter = entity.getEntities().keySet().iterator(); iter.hasNext();)
        lines.add(iter.next() + "/");
    if (properties)
      for (Iterator iter = entity.getProperties().values().iterator(); iter.hasNext();)
      {
        Property p = (Property) iter.next();
        lines.add(p.getName() + " = " + p.getValue());
      }
    return (String[]) lines.toArray(new String[lines.size()]);
  }

  /**
   * Answers one request of the management queue.
   */
  Serializable serve(Message message)
    throws Exception
  {
    Object object = ((ObjectMessageImpl) message).getObject();
    String type = message.getStringProperty(AdminProtocol.MSG_TYPE);
    // Lease requests carry a Lease object, not a {context, command} array, so they are handled
    // before the array is unpacked.
    if (AdminProtocol.LEASE_REQUEST.equals(type))
    {
      Lease lease = (Lease) object;
      synchronized (leases)
      {
        Object[] known = (Object[]) leases.get(lease.getQueueName());
        // A renewed lease keeps its existing sender; only a new queue name creates one.
        QueueSender sender = known == null ? queueManager.createQueueSender(lease.getQueueName(), null) : (QueueSender) known[1];
        // Expiry is now plus the duration; a 60000 ms lease renewed at time T expires at T +
        // 60000, replacing any earlier expiry.
        leases.put(lease.getQueueName(), new Object[]{new Long(System.currentTimeMillis() + lease.getDuration()), sender});
      }
      // The reply carries null, the success answer.
      return null;
    }
    Object[] request = (Object[]) object;
    String[] context = (String[]) request[0];
    String[] cmd = (String[]) request[1];
    if (AdminProtocol.COMMAND_REQUEST.equals(type))
    {
      Entity entity = getEntity(context);
      if (entity == null)
        return error("Unknown context: " + SwiftUtilities.concat(context, "/"));
      // Commands are created on first use for an entity that has none yet.
      if (entity.getCommandRegistry() == null)
        entity.createCommands();
      return entity.getCommandRegistry().executeCommand(context, cmd);
    }
    // Any other type is treated as a plain admin command named by cmd[0].
    if (cmd[0].equals(AdminProtocol.GET_CONFIG))
      return getRouterConfigInstance();
    if (cmd[0].equals(AdminProtocol.CHANGE_CONTEXT))
    {
      // cmd[1] is split at "/" and appended to the context; context {"sys$jms"} with
      // "listeners/plain" checks {"sys$jms", "listeners", "plain"}. Only existence is checked, and
      // nothing is stored.
      String[] target = SwiftUtilities.append(context, SwiftUtilities.tokenize(cmd[1], "/"));
      return getEntity(target) == null ? error("Unknown context: " + cmd[1]) : null;
    }
    if (cmd[0].equals(AdminProtocol.DIR_CONTEXT))
      return list(context, true, true);
    if (cmd[0].equals(AdminProtocol.GET_CONTEXT_PROP))
      return list(context, false, true);
    if (cmd[0].equals(AdminProtocol.GET_CONTEXT_ENTITIES))
      return list(context, true, false);
    return error("Unknown request: " + cmd[0]);
  }

  void reply(Message request, Serializable result)
    throws Exception
  {
    QueueImpl replyTo = (QueueImpl) request.getJMSReplyTo();
    // A request without a reply-to gets no answer, but the processor still acknowledges it.
    if (replyTo == null)
      return;
    ObjectMessageImpl reply = new ObjectMessageImpl();
    reply.setObject(result);
    reply.setJMSDestination(replyTo);
    // Replies are non-persistent; each uses its own sender, closed after its one-message
    // transaction commits.
    reply.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
    reply.setJMSTimestamp(System.currentTimeMillis());
    QueueSender sender = queueManager.createQueueSender(replyTo.getQueueName(), null);
    QueuePushTransaction t = sender.createTransaction();
    t.putMessage(reply);
    t.commit();
    sender.close();
  }

  public void entityAdded(Entity parent, Entity entity)
  {
    // Only the change is queued; UpdateSender builds and sends the messages on its own thread, not
    // on the thread that changed the configuration.
    updateSender.putObject(new Object[]{new Integer(MgmtUpdate.ENTITY_ADD), parent.getTreePath(), entity.getName(), entity});
  }

  public void entityRemoved(Entity parent, Entity entity)
  {
    // A removal carries no entity, only its parent's path and its name.
    updateSender.putObject(new Object[]{new Integer(MgmtUpdate.ENTITY_REMOVE), parent.getTreePath(), entity.getName(), null});
  }

  public void propertyChanged(Entity entity, Property property)
  {
    updateSender.putObject(new Object[]{new Integer(MgmtUpdate.PROPERTY_CHANGE), entity.getTreePath(), property.getName(), property.getValue()});
  }

  /** Sends the updates to the queues of the unexpired leases; expired leases are dropped. */
  class UpdateSender extends RunnableQueue
  {
    public boolean processObject(Object object)
    {
      Object[] change = (Object[]) object;
      // The array is laid out as {type, tree path, name, entity or value}, as queued by the three
      // watch methods.
      MgmtUpdate update = new MgmtUpdate(((Integer) change[0]).intValue(), (String[]) change[1], (String) change[2], change[3]);
      String operation = update.getType() == MgmtUpdate.ENTITY_ADD ? AdminProtocol.MGMT_OPERATION_ENTITY_ADD
        : update.getType() == MgmtUpdate.ENTITY_REMOVE ? AdminProtocol.MGMT_OPERATION_ENTITY_REMOVE : AdminProtocol.MGMT_OPERATION_PROP_CHANGE;
      List senders = new ArrayList();
      // Senders are collected under the lock and messages are sent after it is released, so lease
      // requests in serve are not held up by sending.
      synchronized (leases)
      {
        for (Iterator iter = leases.values().iterator(); iter.hasNext();)
        {
          Object[] lease = (Object[]) iter.next();
          // A lease whose expiry lies in the past is removed and its sender closed; for example,
          // expiry T + 60000 seen at T + 60001.
          if (((Long) lease[0]).longValue() < System.currentTimeMillis())
          {
            iter.remove();
            ((QueueSender) lease[1]).close();
          } else
            senders.add(lease[1]);
        }
      }
      for (int i = 0; i < senders.size(); i++)
      {
        // A failure for one queue is logged, and the remaining queues still get the update.
        try
        {
          ObjectMessageImpl message = new ObjectMessageImpl();
          message.setObject(update);
          message.setStringProperty(AdminProtocol.MSG_TYPE, AdminProtocol.MGMT_UPDATE);
          message.setStringProperty(AdminProtocol.MGMT_ROUTERNAME_PROP, instance.getName());
          message.setStringProperty(AdminProtocol.MGMT_OPERATION_PROP, operation);
          // Lets receivers select by router, operation and slash-joined tree path without opening
          // the object.
          message.setStringProperty(AdminProtocol.MGMT_TREEPATH_PROP, SwiftUtilities.concat(update.getTreePath(), "/"));
          message.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
          message.setJMSTimestamp(System.currentTimeMillis());
          QueuePushTransaction t = ((QueueSender) senders.get(i)).createTransaction();
          t.putMessage(message);
          t.commit();
        } catch (Exception e)
        {
          logSwiftlet.logWarning(getName(), "unable to send " + update + ": " + e);
        }
      }
      return true;
    }
  }

  /** Takes the requests of the management queue, one at a time. */
  class RequestProcessor extends MessageProcessor
  {
    /**
     * Set by stop on the shutdown thread and read on pool threads, hence volatile.
     */
    volatile boolean closed = false;
    /**
     * These hold the message in progress; there is only one at a time because the processor
     * registers again only at the end of run.
     */
    String msgIndex = null;
    Message message = null;

    public boolean isValid() { return !closed; }
    public boolean isLongRunner() { return false; }
    public String getDispatchToken() { return "sys$mgmt"; }
    public String getDescription() { return "sys$mgmt/RequestProcessor"; }
    public void stop() { closed = true; }

    public void processMessage(String msgIndex, Message message)
    {
      this.msgIndex = msgIndex;
      this.message = message;
      // Serving moves to a sys$mgmt pool thread; run then uses the message stored above.
      pool.dispatchTask(this);
    }

    public void processException(Exception exception)
    {
      // Once stopped, or when the queue handler is closed, the processor stays unregistered; other
      // failures register it again so requests keep flowing.
      if (closed || exception instanceof QueueHandlerClosedException)
        return;
      try
      {
        transaction.registerMessageProcessor(this);
      } catch (Exception ignored)
      {
      }
    }

    public void run()
    {
      if (closed)
        return;
      try
      {
        // The answer is sent before the request is acknowledged.
        reply(message, serve(message));
      } catch (Exception e)
      {
        logSwiftlet.logWarning(getName(), "management request failed: " + e);
        try
        {
          // A failed request still gets an error answer when one can be sent; a failure to send it
          // is ignored.
          reply(message, error(e.toString()));
        } catch (Exception ignored)
        {
        }
      }
      try
      {
        // Acknowledges the served request and only then registers for the next one, so requests
        // are served one after the other.
        transaction.acknowledgeMessage(msgIndex);
        transaction.registerMessageProcessor(this);
      } catch (Exception e)
      {
        if (!closed)
          logSwiftlet.logError(getName(), "management queue: " + e);
      }
    }
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
    SwiftletManager manager = SwiftletManager.getInstance();
    logSwiftlet = (LogSwiftlet) manager.getSwiftlet("sys$log");
    queueManager = (QueueManager) manager.getSwiftlet("sys$queuemanager");
    pool = ((ThreadpoolSwiftlet) manager.getSwiftlet("sys$threadpool")).getPool("sys$mgmt");
    instance = new RouterConfigInstance(manager.getRouterName());
    // Fills the instance with the configurations of the swiftlets running now and makes this
    // swiftlet the watch listener for configuration changes.
    getRouterConfigInstance().setWatchListener(this);
    updateSender = new UpdateSender();
    ((ThreadpoolSwiftlet) manager.getSwiftlet("sys$threadpool")).run("sys$mgmt:updates", "sys$mgmt/UpdateSender", updateSender);
    try
    {
      // The management queue is created only if it is not defined yet.
      if (!queueManager.isQueueDefined(AdminProtocol.MGMT_QUEUE))
        queueManager.createQueue(AdminProtocol.MGMT_QUEUE, null);
      receiver = queueManager.createQueueReceiver(AdminProtocol.MGMT_QUEUE, null, null);
      transaction = receiver.createTransaction(false);
      processor = new RequestProcessor();
      transaction.registerMessageProcessor(processor);
    } catch (Exception e)
    {
      throw new SwiftletException(e.toString());
    }
  }

  protected void shutdown()
    throws SwiftletException
  {
    // Stopping the processor first makes pending runs return early and keeps it from registering
    // again; then the receiver is closed.
    if (processor != null)
      processor.stop();
    if (receiver != null)
      receiver.close();
    if (updateSender != null)
      updateSender.stop();
    // Detaches the watch listener so later configuration changes are no longer queued, then
    // forgets all leases.
    instance.setWatchListener(null);
    leases.clear();
  }
}
