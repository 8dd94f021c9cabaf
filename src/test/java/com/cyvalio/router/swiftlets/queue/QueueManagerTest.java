/*
 * Tests the queue manager swiftlet in-process, with no JMS layer. setUp writes a small router
 * config with a thread pool, a timer and the queue manager holding one queue, orders, and starts
 * it; tearDown shuts it down. Messages go in through push transactions from createQueueSender and
 * come out through pull transactions from createQueueReceiver. The tests cover persistence across
 * a restart, ordering, rollback and commit with redelivery, receive timeouts, asynchronous message
 * processors, refused queue names, expiry and temporary queues.
 */
package com.cyvalio.router.swiftlets.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvalio.jms.MessageImpl;
import com.cyvalio.jms.ObjectMessageImpl;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.queue.MessageProcessor;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.queue.QueuePullTransaction;
import com.cyvalio.swiftlet.queue.QueuePushTransaction;
import com.cyvalio.swiftlet.queue.QueueReceiver;
import com.cyvalio.swiftlet.queue.QueueTimeoutException;
import com.cyvalio.swiftlet.queue.UnknownQueueException;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.DeliveryMode;
import javax.jms.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QueueManagerTest {

  /**
   * Kept so a test can restart the router from the same config and so reuse the same backstore
   * directory.
   */
  File config;

  @Before
  public void setUp() throws Exception {
    File store = Files.createTempDirectory("store").toFile();
    config = File.createTempFile("router", ".xml");
    // collect.interval 50 keeps the wait before the usage count is checked short.
    Files.write(config.toPath(), ("<router name=\"qrouter\">"
        + "<swiftlet name=\"sys$threadpool\" class=\"com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet\"/>"
        + "<swiftlet name=\"sys$timer\" class=\"com.cyvalio.router.swiftlets.timer.TimerSwiftletImpl\"/>"
        + "<swiftlet name=\"sys$queuemanager\" class=\"" + QueueManagerImpl.class.getName()
        + "\" backstore.directory=\"" + store + "\" cache.size=\"10\" collect.interval=\"50\">"
        + "<queues><queue name=\"orders\"/></queues></swiftlet></router>").getBytes("UTF-8"));
    SwiftletManager.getInstance().startRouter(config.getPath());
  }

  @After
  public void tearDown() {
    SwiftletManager.getInstance().shutdownRouter();
  }

  static QueueManager qm() {
    return (QueueManager) SwiftletManager.getInstance().getSwiftlet("sys$queuemanager");
  }

  /**
   * The tests pass 0 as expiration for messages that should stay and a time just past for one that
   * should already have expired.
   */
  static MessageImpl message(String text, boolean persistent, int priority, long expiration) throws Exception {
    ObjectMessageImpl m = new ObjectMessageImpl();
    m.setObject(text);
    m.setJMSDeliveryMode(persistent ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
    m.setJMSPriority(priority);
    m.setJMSTimestamp(System.currentTimeMillis());
    m.setJMSExpiration(expiration);
    return m;
  }

  static void send(String queue, MessageImpl... messages) throws Exception {
    // All messages go into one transaction and become visible only when it commits.
    QueuePushTransaction t = qm().createQueueSender(queue, null).createTransaction();
    for (MessageImpl m : messages)
      t.putMessage(m);
    t.commit();
  }

  static String text(Message m) throws Exception {
    return m == null ? null : (String) ((ObjectMessageImpl) m).getObject();
  }

  @Test
  public void persistentMessagesSurviveARestartInPriorityAndTimeOrder() throws Exception {
    send("orders", message("np", false, 4, 0), message("p-low", true, 2, 0));
    // The pause gives the second batch later timestamps than "p-low".
    Thread.sleep(2);
    // The name qualified with this router's name reaches the same queue as plain "orders".
    send("orders@qrouter", message("p-high", true, 7, 0), message("p-low2", true, 2, 0));
    SwiftletManager.getInstance().shutdownRouter();
    // After the restart only persistent messages remain: "np" is gone, "p-high" (priority 7) comes
    // first, then the two priority-2 messages in send order.
    SwiftletManager.getInstance().startRouter(config.getPath());

    QueuePullTransaction t = qm().createQueueReceiver("orders", null, null).createTransaction(true);
    assertEquals("p-high", text(t.getMessage(0, null)));
    assertEquals("p-low", text(t.getMessage(0, null)));
    assertEquals("p-low2", text(t.getMessage(0, null)));
    // getMessage with timeout 0 returns null on an empty queue instead of waiting.
    assertNull(t.getMessage(0, null));
  }

  @Test
  public void rollbackGivesMessagesBackRedeliveredAndCommitRemovesThem() throws Exception {
    send("orders", message("a", false, 4, 0), message("b", false, 4, 0));
    QueueReceiver receiver = qm().createQueueReceiver("orders", null, null);
    QueuePullTransaction t = receiver.createTransaction(true);
    Message a = t.getMessage(0, null);
    assertFalse(a.getJMSRedelivered());
    t.rollback();
    a = t.getMessage(0, null);
    assertEquals("a", text(a));
    // Rollback put "a" back at the head, flagged as redelivered.
    assertTrue(a.getJMSRedelivered());
    Message b = t.getMessage(0, null);
    t.acknowledgeMessage(a.getStringProperty("JMS_CYVALIO_ASID"));
    // "a" was acknowledged before the rollback, so only "b" comes back.
    t.rollback();
    assertEquals("b", text(t.getMessage(0, null)));
    // The commit removes "b" for good, so the queue is empty after it.
    t.commit();
    assertNull(t.getMessage(0, null));
    // the usage entity counts the messages
    send("orders", message("c", false, 4, 0));
    Entity usage = SwiftletManager.getInstance().getConfiguration("sys$queuemanager").getEntity("usage").getEntity("orders");
    // The count is read after a wait longer than the 50 ms collect interval.
    Thread.sleep(200);
    assertEquals(1L, usage.getProperty("messagecount").getValue());
  }

  @Test
  public void receiversWaitTimeOutAndGetProcessors() throws Exception {
    QueuePullTransaction t = qm().createQueueReceiver("orders", null, null).createTransaction(false);
    long start = System.currentTimeMillis();
    try {
      // With a timeout of 100 ms and an empty queue, getMessage throws QueueTimeoutException
      // instead of returning null; 90 leaves slack for timing.
      t.getMessage(100, null);
      fail();
    } catch (QueueTimeoutException expected) {
      assertTrue(System.currentTimeMillis() - start >= 90);
    }
    final BlockingQueue<Object> got = new ArrayBlockingQueue<Object>(5);
    // Puts each message or exception the transaction hands over into got, so the test can wait on
    // it.
    class Recorder extends MessageProcessor {
      Recorder(long timeout) { super(null, timeout); }
      public boolean isValid() { return true; }
      public void processMessage(String index, Message m) { got.add(m); }
      public void processException(Exception e) { got.add(e); }
      public boolean isLongRunner() { return false; }
      public String getDispatchToken() { return "test"; }
      public String getDescription() { return "test"; }
      public void stop() {}
      public void run() {}
    }
    // With timeout 0 the processor gets nothing while the queue is empty and then receives the
    // message as soon as one is sent.
    t.registerMessageProcessor(new Recorder(0));
    assertNull(got.poll(100, TimeUnit.MILLISECONDS));
    send("orders", message("late", false, 4, 0));
    assertEquals("late", text((Message) got.poll(5, TimeUnit.SECONDS)));
    t.registerMessageProcessor(new Recorder(50));
    // With a 50 ms timeout on an empty queue the processor gets a QueueTimeoutException through
    // processException.
    assertTrue(got.poll(5, TimeUnit.SECONDS) instanceof QueueTimeoutException);
  }

  @Test
  public void unknownQueuesExpiredMessagesAndTemporaryQueues() throws Exception {
    try {
      qm().createQueueSender("nosuch", null);
      fail();
    } catch (UnknownQueueException expected) {
    }
    try {
      // A name qualified with another router is refused like an unknown one.
      qm().createQueueSender("orders@otherrouter", null);
      fail();
    } catch (UnknownQueueException expected) {
    }
    // "unroutable" exists even though the config defines only orders.
    assertTrue(qm().isQueueDefined("unroutable"));
    // "old" expired a millisecond before it was sent, so the receiver skips it and gets only
    // "new".
    send("orders", message("old", true, 4, System.currentTimeMillis() - 1), message("new", true, 4, 0));
    QueuePullTransaction t = qm().createQueueReceiver("orders", null, null).createTransaction(false);
    assertEquals("new", text(t.getMessage(0, null)));
    assertNull(t.getMessage(0, null));

    String tmp = qm().createTemporaryQueue();
    assertTrue(tmp.endsWith("@qrouter"));
    send(tmp, message("t", false, 4, 0));
    // The temporary queue can be deleted while it still holds a message.
    qm().deleteTemporaryQueue(tmp);
    assertFalse(qm().isQueueDefined(tmp));
  }
}
