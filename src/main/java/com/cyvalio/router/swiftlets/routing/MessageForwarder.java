/*
 * Forwards messages from one destination's outbound queue to router connections that can reach
 * that destination. Connections are kept as RCEntry objects in connections, ordered by lowest hop
 * count or, with round robin, by sent count. Adding the first connection starts a pull transaction
 * on the queue with a FwdMessageProcessor, and removing the last one stops it. The processor hands
 * each message to the routing thread pool, whose run picks the first connection the message has
 * not yet passed, sends the message, commits the pull and registers a fresh transaction for the
 * next message. The connections monitor guards both list changes and the forwarding steps.
 */
package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.jms.MessageImpl;
import com.cyvalio.jms.smqp.ProduceMessageReply;
import com.cyvalio.jms.smqp.ProduceMessageRequest;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.auth.ActiveLogin;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.queue.MessageProcessor;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.queue.QueuePullTransaction;
import com.cyvalio.swiftlet.queue.QueuePushTransaction;
import com.cyvalio.swiftlet.queue.QueueReceiver;
import com.cyvalio.swiftlet.queue.QueueSender;
import com.cyvalio.swiftlet.routing.Route;
import com.cyvalio.swiftlet.routing.RoutingSwiftlet;
import com.cyvalio.swiftlet.routing.event.RoutingEvent;
import com.cyvalio.swiftlet.threadpool.ThreadPool;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;
import com.cyvalio.swiftlet.trace.TraceSpace;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import de.tordera.toolset.collection.SortedDupsCollection;

import java.util.Iterator;
import java.util.TreeSet;

import javax.jms.Message;

/**
 * A MessageForwarder runs per routing destination (router) and reads messages from
 * an outbound queue (rt$xxx@myrouter) and forwards them to a router connection. It maintains
 * a list of router connections per destination and selects the connection by hop count or,
 * if enabled, by round robin when forwarding messages.
 */
public class MessageForwarder extends Route
{
  RoutingSwiftlet routingSwiftlet = null;
  ThreadpoolSwiftlet threadpoolSwiftlet = null;
  ThreadPool myTP = null;
  QueueManager queueManager = null;
  LogSwiftlet logSwiftlet = null;
  TraceSwiftlet traceSwiftlet = null;
  TraceSpace traceSpace = null;
  String tracePrefix;
  /**
   * Entries are ordered by RCEntry.compareTo, and an entry whose sort key changes is removed and
   * added again. This object is also the lock held by list changes and by run while it forwards.
   */
  SortedDupsCollection connections = new SortedDupsCollection(new TreeSet());
  String destination = null;
  String outboundQueue = null;
  /**
   * Keeps isClosable false even when no connections are left.
   */
  boolean staticRoute = false;
  boolean roundRobinEnabled = false;
  /**
   * Set by startForwarder and cleared by stopForwarder, so one receiver is created per active
   * period.
   */
  boolean started = false;
  QueueReceiver receiver = null;
  /**
   * Pull transaction that holds the message being forwarded; run replaces it with a new one after
   * each committed message.
   */
  QueuePullTransaction transaction = null;
  FwdMessageProcessor msgProc = null;

/**
 * Constructs a MessageForwarder.
 * @param routingSwiftlet RoutingSwiftlet
 * @param destination Destination router name
 * @param staticRoute Static route flag
 * @param roundRobinEnabled Scheduler type
 */
 MessageForwarder(RoutingSwiftlet routingSwiftlet, String destination, boolean staticRoute, boolean roundRobinEnabled)
  {
    super();
    this.routingSwiftlet = routingSwiftlet;
    this.destination = destination;
    this.staticRoute = staticRoute;
    this.roundRobinEnabled = roundRobinEnabled;

    logSwiftlet = (LogSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$log");
    traceSwiftlet = (TraceSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$trace");
    threadpoolSwiftlet = (ThreadpoolSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$threadpool");
    queueManager = (QueueManager) SwiftletManager.getInstance().getSwiftlet("sys$queuemanager");

    myTP = threadpoolSwiftlet.getPool("sys$routing/msgfwd");

    // Example: destination r2 on local router r1 gives rt$r2@r1.
    outboundQueue = "rt$" + destination + "@" + SwiftletManager.getInstance().getRouterName();
    traceSpace = traceSwiftlet.getTraceSpace("kernel");
    tracePrefix = "MessageForwarder, destination=" + destination+", outboundQueue="+outboundQueue;

    // A failure to create the queue is only logged, and construction goes on.
    try
    {
      if (!queueManager.isQueueDefined(outboundQueue))
        queueManager.createQueue(outboundQueue, (ActiveLogin)null);
    } catch (Exception e)
    {
      logSwiftlet.logError("sys$routing", tracePrefix+": exception occurred: "+e);
      if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": exception occurred: "+e);
    }

    if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": created");
  }

  /**
   * Sets the static route flag. A static route is not closable when it has no
   * routing connections.
   * @param b static route flag
   */
  public void setStaticRoute(boolean b)
  {
    staticRoute = b;
  }

  /**
   * Returns the static route flag. A static route is not closable when it has no
   * routing connections.
   * @return static route flag
   */
  public boolean isStaticRoute()
  {
    return staticRoute;
  }

  /**
   * Returns the destination (router name)
   * @return destination
   */
  public String getDestination()
  {
    return (destination);
  }

  /**
   * Returns the outbound queue name for this route.
   * @return outbound queue name
   */
  public String getOutboundQueueName()
  {
    return (outboundQueue);
  }

  /**
   * Matches by connection identity, not equals, with a linear scan, and returns null when the
   * connection is not listed; callers hold the connections lock.
   */
  private RCEntry getEntry(RoutingConnection connection)
  {
    RCEntry entry = null;
    for (Iterator iter=connections.iterator();iter.hasNext();)
    {
      RCEntry e = (RCEntry)iter.next();
      if (e.getConnection() == connection)
      {
        entry = e;
        break;
      }
    }
    return entry;
  }

  /**
   * Adds a RoutingConnection for this destination.
   * @param connection RoutingConnection
   * @param hopCount Hopcount
   */
  void addRoutingConnection(RoutingConnection connection, int hopCount)
  {
    synchronized (connections)
    {
      RCEntry entry = getEntry(connection);
      if (entry == null)
      {
        if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": addRoutingConnection: "+connection+", hopCount="+hopCount+", creating new entry");
        connections.add(new RCEntry(connection, hopCount));
        // Only the first entry added to a stopped forwarder starts it; later entries just join the
        // list.
        if (!started && connections.size() == 1)
          startForwarder();
      } else
      {
        if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": addRoutingConnection: "+connection+", hopCount="+hopCount+", entry exists, adding hop count");

        // A connection that is already known only gains one more hop count, and its entry is taken
        // out and put back so it is placed by its lowest count.
        entry.addHopCount(hopCount);
        connections.remove(entry);
        connections.add(entry);
      }
    }
  }

  /**
   * Removes a remote router as reachable via this destination router.
   * @param connection RoutingConnection
   */
  void removeRoutingConnection(RoutingConnection connection)
  {
    synchronized (connections)
    {
      RCEntry entry = getEntry(connection);
      // Drops the whole entry whatever hop counts it holds, and stops forwarding when the list
      // becomes empty.
      if (entry != null && entry.getConnection() == connection)
      {
        if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": removeRoutingConnection: "+connection+", removing entry");
        connections.remove(entry);
        if (connections.size() == 0)
          stopForwarder();
      }
    }
  }

  /**
   * Removes a remote router as reachable via this destination router.
   * @param connection RoutingConnection
     * @param hopCount Hopcount
   */
  void removeRoutingConnection(RoutingConnection connection, int hopCount)
  {
    synchronized (connections)
    {
      RCEntry entry = getEntry(connection);
      if (entry != null && entry.getConnection() == connection)
      {
        if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": removeRoutingConnection: "+connection+", remove hopCount: "+hopCount);
        entry.removeHopCount(hopCount);
        // One hop count is removed per call, so the entry stays while others remain; for example,
        // counts [2,3] minus 2 leave [3] and the connection stays listed.
        if (entry.getNumberHopCounts() == 0)
        {
          if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": removeRoutingConnection: "+connection+", no more hop counts; removing entry");
          connections.remove(entry);
          if (connections.size() == 0)
            stopForwarder();
        }
      }
    }
  }

  /**
   * Returns whether this route can be closed (not static and without routing connections).
   * @return is closeable
   */
  boolean isClosable()
  {
    return (!staticRoute && connections.size() == 0);
  }

  /**
   * Returns wether this route is active.
   * @return is active
   */
  public boolean isActive()
  {
    // True whenever a connection is listed, independent of the started flag.
    return (connections.size() > 0);
  }

  private void startForwarder()
  {
    // Prevents a second call from creating a second receiver and transaction.
    if (started) return;
    started = true;
    if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": startForwarder");
    try
    {
      receiver = queueManager.createQueueReceiver(outboundQueue, null, null);
      transaction = receiver.createTransaction(false);
      // Closing the old processor makes any of its runs still queued in the pool return at once,
      // so only the new processor forwards.
      if (msgProc != null)
        msgProc.close();
      msgProc = new FwdMessageProcessor();
      transaction.registerMessageProcessor(msgProc);
    } catch (Exception e)
    {
      logSwiftlet.logError("sys$routing", tracePrefix+": exception occurred: "+e);
      if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": exception occurred: "+e);
    }
    // The activation event fires even when the setup above threw.
    routingSwiftlet.fireRoutingEvent("destinationActivated", new RoutingEvent(routingSwiftlet, destination));
  }

  private void stopForwarder()
  {
    if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": stopForwarder");
    routingSwiftlet.fireRoutingEvent("destinationDeactivated", new RoutingEvent(routingSwiftlet, destination));
    try
    {
      // The processor is closed before the rollback, so a run that has not started yet returns
      // without touching the transaction, and the message in progress is not committed as
      // consumed.
      if (msgProc != null)
        msgProc.close();
      if (transaction != null)
        transaction.rollback();
    } catch (Exception ignored)
    {
    }
    try
    {
      if (receiver != null)
        receiver.close();
    } catch (Exception ignored)
    {
    }
    // Cleared so that a later addRoutingConnection can start the forwarder again.
    started = false;
  }

  private RoutingConnection getNextScheduledConnection(MessageImpl message)
  {
    if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": getNextScheduledConnection, connections= "+connections);
    RoutingConnection connection = null;
    RCEntry entry = null;
    RCEntry selectedEntry = null;
    Iterator iter = connections.iterator();
    // Takes the first entry in sort order whose router is not in the message's hop list, so a
    // message is never sent back through a router it has visited; the result is null when every
    // connection's router is already a hop.
    while (iter.hasNext())
    {
      entry = (RCEntry) iter.next();
      if (!message.hasHop(entry.getConnection().getRouterName()))
      {
        selectedEntry = entry;
        break;
      }
    }
    if (selectedEntry != null)
    {
      if (roundRobinEnabled)
      {
        // The ordering depends on the sent count, so the entry is taken out before the count
        // changes and re-added afterwards. Example: with A at 3 and B at 5, A is picked and moves
        // to 4, is picked again and moves to 5, and only then does it tie with B.
        connections.remove(selectedEntry);
        if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": getNextScheduledConnection, connections nach remove= "+connections);
        selectedEntry.incSentCount();
        boolean rc = connections.add(selectedEntry);
        if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": getNextScheduledConnection, add returns= "+rc);
        if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": getNextScheduledConnection, connections nach add= "+connections);
      }
      if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": getNextScheduledConnection: "+selectedEntry);
      connection = selectedEntry.getConnection();
    }

    return (connection);
  }

  /**
   * Handles one message per registration: processMessage keeps the message and dispatches this
   * object to the pool, and run forwards it. close marks the processor so that a stale callback or
   * dispatch does nothing.
   */
  private class FwdMessageProcessor extends MessageProcessor
  {
    MessageImpl msg = null;
    boolean closed = false;

    void close()
    {
      closed = true;
    }

    /**
     * Returns whether this message processor is valid and can be used.
     * @return valid or not.
     */
    public boolean isValid()
    {
      return (!closed);
    }

    /**
     * This method is called, when the MessageProcessor is registered at a QueueReceiver
     * or all the QueueReceivers on a queue, or when a new message arrives and has
     * to be processed.
     * @param queueName the queue name.
     * @param message the message.
     */
    public void processMessage(String queueName, Message message)
    {
      if (closed) return;
      // Stored in a field because run, not this callback, does the sending.
      msg = (MessageImpl) message;
      myTP.dispatchTask(this);
    }

    /**
     * This method is called when an exception occurs in the method getMessage of the QueueReceiver.
     * @param exception the exception.
     */
    public void processException(Exception exception)
    {
      // Only drops the held message; no new transaction is registered here.
      msg = null;
    }

    public boolean isLongRunner()
    {
      return false;
    }

    public String getDispatchToken()
    {
      // Same name as the pool taken in the constructor.
      return "sys$routing/msgfwd";
    }

    public String getDescription()
    {
      return tracePrefix;
    }

    public void stop()
    {
      close();
    }

    public void run()
    {
      if (closed) return;
      synchronized (connections)
      {
        // With no connections left, the else branch rolls the pull back and registers nothing new.
        if (connections.size() > 0)
        {
          // Source and destination are filled in only when unset, so values from earlier routers
          // are kept. The local router is then added as a hop before any connection is chosen.
          if (msg.getSourceRouter() == null)
            msg.setSourceRouter(SwiftletManager.getInstance().getRouterName());
          if (msg.getDestRouter() == null)
            msg.setDestRouter(destination);
          msg.addHop(SwiftletManager.getInstance().getRouterName());
          RoutingConnection connection = null;
          boolean done = false;
          // Tries connections until one accepts the message; each failing connection is removed,
          // so the next pass picks another. For example, A fails and is dropped, then B is tried.
          while (!done)
          {
            connection = getNextScheduledConnection(msg);
            if (connection != null)
            {
              if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": sending msg to connection: "+connection);
              try
              {
                ProduceMessageReply reply = (ProduceMessageReply)connection.request(new ProduceMessageRequest(0, 0, msg, true));
                if (reply.isOk())
                {
                  if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": reply.isOk(), committing");
                  done = true;
                  try
                  {
                    // The message is consumed from the outbound queue only after the remote side
                    // replied OK.
                    transaction.commit();
                    transaction = null;
                  } catch (Exception ignored)
                  {
                  }
                  // The pool thread sleeps for the delay that the reply asks for while still
                  // holding the connections lock, so both the next message and any connection
                  // changes wait.
                  long delay = reply.getDelay();
                  if (delay > 0)
                  {
                    try
                    {
                      Thread.sleep(delay);
                    } catch (Exception ignored)
                    {
                    }
                  }
                } else
                {
                  if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": !reply.isOk(), exception= "+reply.getException());
                  // Removing the connection can empty the list and stop the forwarder.
                  removeRoutingConnection(connection);
                }
              } catch (Exception e)
              {
                if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": request, exception= "+e.getMessage());
                removeRoutingConnection(connection);
              }
            } else
            {
              if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": getNextScheduledConnection returns null, EXITING!");
              try
              {
                // Every router this destination is reached through is in the message's hop list,
                // so it can go nowhere: it moves to the unroutable queue, and forwarding goes on
                // with the next message.
                msg.setStringProperty("JMS_CYVALIO_UR_REASON", "no route to " + destination + " that it hasn't passed");
                // The pull transaction is committed only after the push to the unroutable queue
                // commits, so the message leaves the outbound queue only once it is stored there.
                QueueSender sender = queueManager.createQueueSender(QueueManager.UNROUTABLE_QUEUE, null);
                try
                {
                  QueuePushTransaction push = sender.createTransaction();
                  push.putMessage(msg);
                  push.commit();
                } finally
                {
                  sender.close();
                }
                transaction.commit();
                done = true;
              } catch (Exception e)
              {
                if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": unroutable, exception= "+e);
              }
              // Leaves the loop whether or not the move worked; if it failed, done stays false and
              // no new transaction is registered below.
              break;
            }
          }
          if (done)
          {
            try
            {
              // Registering a new transaction with this same processor is what delivers the next
              // message to it.
              transaction = receiver.createTransaction(false);
              transaction.registerMessageProcessor(this);
            } catch (Exception e)
            {
              if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": registerMessageProcessor, exception= "+e.getMessage());
            }
          }
        } else
        {
          if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+": connections.size() == 0, EXITING!");
          try
          {
            if (transaction != null)
              transaction.rollback();
          } catch (Exception ignored)
          {
          }
        }
      }
    }
  }

  /**
   * Holds one connection, every hop count reported for it (duplicates kept), and a sent count that
   * round robin uses.
   */
  private class RCEntry implements Comparable
  {
    RoutingConnection connection = null;
    int sentCount = 0;
    SortedDupsCollection hopCountList = new SortedDupsCollection(new TreeSet());

    RCEntry(RoutingConnection connection, int hopCount)
    {
      this.connection = connection;
      addHopCount(hopCount);
    }

    RoutingConnection getConnection()
    {
      return connection;
    }

    void addHopCount(int hopCount)
    {
      hopCountList.add(new Integer(hopCount));
      if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+"/"+this.toString()+": addHopCount: "+hopCount);
    }

    /**
     * Removes only the first matching value; for example, [2,2,3] minus 2 gives [2,3].
     */
    void removeHopCount(int hopCount)
    {
      for (Iterator iter=hopCountList.iterator(); iter.hasNext();)
      {
        int hc = ((Integer)iter.next()).intValue();
        if (hc == hopCount)
        {
          iter.remove();
          break;
        }
      }
      if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix+"/"+this.toString()+": removeHopCount: "+hopCount);
    }

    int getNumberHopCounts()
    {
      return hopCountList.size();
    }

    int getHopCount()
    {
      // Uses the first element of the sorted list, that is, the lowest in its order.
      return ((Integer)hopCountList.first()).intValue();
    }

    int getSentCount()
    {
      return sentCount;
    }

    void incSentCount()
    {
      // Wraps to 0 rather than overflowing to a negative value; because both counts stay
      // non-negative, the subtraction in compareTo cannot overflow.
      if (sentCount == Integer.MAX_VALUE)
        sentCount = 0;
      else
        sentCount++;
    }

    public int compareTo(Object o)
    {
      int result = 0;
      // The key follows the forwarder's roundRobinEnabled setting. For example, hop counts 1 and 2
      // give -1, so the 1-hop connection sorts first.
      if (roundRobinEnabled)
      {
        int other = ((RCEntry)o).getSentCount();
        result = sentCount - other;
      } else
      {
        int other = ((RCEntry)o).getHopCount();
        result = getHopCount() - other;
      }
      return result;
    }

    public String toString()
    {
      return connection.getRouterName()+", sentCount="+sentCount+", hopCounts="+hopCountList;
    }
  }
}
