/*
 * Connects a client consumer to a queue receiver. Each consumer owns one receiver and a pull
 * transaction, created on first use, through which synchronous receives, commits, rollbacks and
 * acknowledges run. For an asynchronous listener the consumer registers itself as the message
 * processor. When the queue delivers, processMessage stores the message and its index and
 * dispatches the consumer on the consumer thread pool. Its run method sends the message to the
 * client and only then registers again. Synchronous receives go through the inner
 * SyncMessageProcessor, which answers one reply through the consumer manager. The closed and
 * shouldStop flags are checked at each step, so deliveries that arrive after close or after
 * listener removal are dropped.
 */
package com.cyvalio.router.swiftlets.jms;

import com.cyvalio.jms.MessageImpl;
import com.cyvalio.jms.smqp.ConsumeMessageReply;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.auth.ActiveLogin;
import com.cyvalio.swiftlet.queue.MessageProcessor;
import com.cyvalio.swiftlet.queue.QueueException;
import com.cyvalio.swiftlet.queue.QueueHandlerClosedException;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.queue.QueuePullTransaction;
import com.cyvalio.swiftlet.queue.QueueReceiver;
import com.cyvalio.swiftlet.queue.QueueTimeoutException;
import com.cyvalio.swiftlet.queue.Selector;
import com.cyvalio.swiftlet.threadpool.ThreadPool;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;

import javax.jms.Message;

/** Represents a JMS Consumer
 *
 */
public class JMSConsumer extends MessageProcessor
{
  static final long DEFAULT_TIMEOUT = 2000;
  String tracePrefix = null;
  JMSConsumerManager consumerManager = null;
  int consumerId = -1;
  Selector selector = null;
  String queueName = null;
  ActiveLogin activeLogin = null;
  ThreadpoolSwiftlet threadpoolSwiftlet = null;
  ThreadPool myTP = null;
  QueueManager queueManager = null;
  QueueReceiver queueReceiver = null;
  QueuePullTransaction transaction = null;
  int clientDispatchId = -1;
  int clientListenerId = -1;
  int subscriberId = -1;
  boolean closed = false;
  boolean shouldStop = false;
  Message message = null;
  String msgIndex = null;

  /**
   * Creates a consumer with no subscriber id, so getSubscriberId returns -1.
   */
  JMSConsumer(String tracePrefix, JMSConsumerManager consumerManager, int consumerId, Selector selector, ActiveLogin activeLogin, String queueName) throws Exception
  {
    this(tracePrefix, consumerManager,consumerId,selector, activeLogin, queueName,-1);
  }

  /**
   * Looks up the thread pool and the queue manager by their swiftlet names and creates the
   * receiver at once, so a receiver failure surfaces as an exception from the constructor.
   */
  JMSConsumer(String tracePrefix, JMSConsumerManager consumerManager, int consumerId, Selector selector, ActiveLogin activeLogin, String queueName, int subscriberId) throws  Exception
  {
    super(selector);
    this.tracePrefix = tracePrefix;
    this.consumerManager = consumerManager;
    this.consumerId = consumerId;
    this.selector = selector;
    this.activeLogin = activeLogin;
    this.subscriberId = subscriberId;
    this.queueName = queueName;
    threadpoolSwiftlet = (ThreadpoolSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$threadpool");
    myTP = threadpoolSwiftlet.getPool("sys$jms/session/consumer");
    queueManager = (QueueManager)SwiftletManager.getInstance().getSwiftlet("sys$queuemanager");
    queueReceiver = queueManager.createQueueReceiver(queueName, activeLogin, selector);
    // Appends the receiver's queue name rather than the name passed in, so the prefix reads like
    // "<prefix>/Consumer 3 on <queue>".
    this.tracePrefix += "/Consumer "+consumerId + " on "+queueReceiver.getQueueName();
  }

  int getSubscriberId()
  {
    return subscriberId;
  }

  String getQueueName()
  {
    return queueName;
  }

  private void verifyState() throws Exception
  {
    if (closed)
      throw new Exception("consumer is closed");
  }

  /**
   * Registers a synchronous processor with timeout -1. The reply is sent later from
   * SyncMessageProcessor.run, once a message or an exception arrives.
   */
  void consumeMessage(ConsumeMessageReply reply) throws Exception
  {
    verifyState();
    getTransaction().registerMessageProcessor(new SyncMessageProcessor(reply, selector, -1));
  }

  void consumeMessage(ConsumeMessageReply reply, long timeout) throws Exception
  {
    verifyState();
    QueuePullTransaction transaction = getTransaction();
    // A zero timeout is answered at once on the calling thread, with getMessage's result or its
    // exception placed in the reply. Any other timeout is deferred to a SyncMessageProcessor.
    if (timeout == 0)
    {
      MessageImpl msg = null;
      try
      {
        msg = (MessageImpl)transaction.getMessage(timeout, selector);
        reply.setOk(true);
      }
      catch (Exception e)
      {
        reply.setOk(false);
        reply.setException(e);
      }
      // msg stays null when getMessage threw, so the reply goes out with no message and with the
      // exception set.
      consumerManager.sendConsumeMessageReply(this, reply, msg);
    }
    else
      transaction.registerMessageProcessor(new SyncMessageProcessor(reply, selector, timeout));
  }

  void setMessageListener(int clientDispatchId, int clientListenerId) throws Exception
  {
    this.clientDispatchId = clientDispatchId;
    this.clientListenerId = clientListenerId;
    // Resetting shouldStop before registering re-enables a consumer whose listener was removed
    // earlier.
    shouldStop = false;
    // A registration that fails is answered as failed; the listener ids stay set either way.
    getTransaction().registerMessageProcessor(this);
  }

  void removeMessageListener() throws Exception
  {
    // Setting shouldStop first makes processMessage, run and processException drop anything still
    // pending for the old listener.
    shouldStop = true;
    clientDispatchId = -1;
    clientListenerId = -1;
    try { queueReceiver.close(); } catch (Exception ignored){}
    // A new receiver serves the synchronous receives, commits and acknowledges that may follow.
    queueReceiver = queueManager.createQueueReceiver(queueName, activeLogin, selector);
    // Clearing the field makes the next getTransaction call build a transaction on the new
    // receiver instead of reusing one from the closed receiver.
    transaction = null;
  }

  void commit() throws Exception
  {
    verifyState();
    getTransaction().commit();
  }

  void rollback() throws Exception
  {
    verifyState();
    getTransaction().rollback();
  }
  void acknowledge(String msgIndex) throws Exception
  {
    verifyState();
    getTransaction().acknowledgeMessage(msgIndex);
  }

  /**
   * Synchronized so that listener threads and request threads share a single transaction. A
   * missing or closed transaction is replaced with a new one from the current receiver.
   */
  synchronized QueuePullTransaction getTransaction() throws QueueException, QueueHandlerClosedException
  {
    if (transaction == null || transaction.isClosed())
      transaction = queueReceiver.createTransaction(true);
    return transaction;
  }

  /* Methods from MessageProcessor */

  public boolean isValid()
  {
    return !shouldStop && !closed;
  }

  /**
   * Called when a matching message is available. It only stores the message and its index and
   * hands the send to the consumer pool, which calls run.
   */
  public void processMessage(String msgIndex, Message m)
  {
    if (shouldStop || closed)
      return;
    this.msgIndex = msgIndex;
    this.message = m;
    myTP.dispatchTask(this);
  }

  public void processException(Exception e)
  {
    // A closed queue handler ends the cycle without registering again. Any other exception
    // re-registers the listener so delivery goes on, and a failed registration is ignored.
    if (shouldStop || closed || e instanceof QueueHandlerClosedException)
      return;
    try {getTransaction().registerMessageProcessor(this); } catch (Exception ignored){}
  }

  public boolean isLongRunner()
  {
    return true;
  }

  public String getDispatchToken()
  {
    return "sys$jms/session/consumer";
  }

  public String getDescription()
  {
    return tracePrefix;
  }

  public void stop()
  {
    close();
  }

  /**
   * Runs on the consumer pool. It sends the stored message to the client's dispatch and listener
   * ids, then registers for the next message, swallowing any registration failure.
   */
  public void run()
  {
    if (shouldStop || closed)
      return;
    consumerManager.sendMessage(clientDispatchId, clientListenerId, consumerId, msgIndex, message);
    try {getTransaction().registerMessageProcessor(this); } catch (Exception ignored){}
  }

  public boolean isClosed()
  {
    return closed;
  }

  /**
   * Idempotent. Both flags are set before the receiver closes so that concurrent callbacks already
   * see the consumer as stopped, and a close error is ignored.
   */
  void close()
  {
    if (closed)
      return;
    closed = true;
    shouldStop = true;
    try { queueReceiver.close(); } catch (Exception ignored){}
  }

  /**
   * Answers one synchronous receive. The queue calls processMessage or processException with a
   * message, a timeout or an error, and run sends the reply from the consumer pool.
   */
  private class SyncMessageProcessor extends MessageProcessor
  {
    ConsumeMessageReply reply = null;
    Message message = null;

    SyncMessageProcessor(ConsumeMessageReply reply, Selector selector, long timeout)
    {
      super(selector,timeout);
      this.reply = reply;
    }

    public boolean isValid()
    {
      // With a positive timeout it stays valid after close and the timeout can still be answered.
      // Removing the message listener doesn't end a synchronous receive.
      return !closed || getTimeout() > 0;
    }

    public void processMessage(String msgIndex, Message m)
    {
      if (closed)
        return;
      message = m;
      reply.setOk(true);
      myTP.dispatchTask(this);
    }

    /**
     * A timeout counts as success with a null message, so the client gets an empty reply rather
     * than an error. Other exceptions set ok to the consumer's closed flag: after close the reply
     * reports ok with the exception attached, and before close it reports failure.
     */
    public void processException(Exception e)
    {
      message = null;
      if (e instanceof QueueTimeoutException)
        reply.setOk(true);
      else
      {
        reply.setOk(closed);
        reply.setException(e);
      }
      myTP.dispatchTask(this);
    }

    public boolean isLongRunner()
    {
      return !consumerManager.isConnectionStarted();
    }

    public String getDispatchToken()
    {
      return "sys$jms/session/consumer";
    }

    public String getDescription()
    {
      return tracePrefix;
    }

    public void stop()
    {
      JMSConsumer.this.close();
    }


    /**
     * Does nothing once the consumer is closed, so a reply that was dispatched before close is
     * dropped here.
     */
    public void run()
    {
      if (closed)
        return;
      consumerManager.sendConsumeMessageReply(JMSConsumer.this, reply, message);
    }
  }
}
