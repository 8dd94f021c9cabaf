/*
 * Exercises the router's JMS service end to end over a real socket. Each test starts an in-process
 * router named jmsrouter through Wire.startRouter, opens a Wire connection, logs in and then
 * drives the protocol with request objects, checking each reply's isOk. The helpers producer,
 * send, consumer and receive each wrap one request and fail or rethrow on a refused reply, so the
 * tests read as plain send and receive steps. Session ids from wire.session go into every later
 * request, while connection requests such as login, client id and temporary queue creation pass 0.
 * tearDown shuts the router down, and the next test's startRouter creates a new temp store
 * directory.
 */
package com.cyvalio.router.swiftlets.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvalio.jms.MessageImpl;
import com.cyvalio.jms.ObjectMessageImpl;
import com.cyvalio.jms.QueueImpl;
import com.cyvalio.jms.smqp.AcknowledgeMessageRequest;
import com.cyvalio.jms.smqp.CommitRequest;
import com.cyvalio.jms.smqp.ConnectionStartRequest;
import com.cyvalio.jms.smqp.ConsumeMessageReply;
import com.cyvalio.jms.smqp.ConsumeMessageRequest;
import com.cyvalio.jms.smqp.CreateConsumerReply;
import com.cyvalio.jms.smqp.CreateConsumerRequest;
import com.cyvalio.jms.smqp.CreateProducerReply;
import com.cyvalio.jms.smqp.CreateProducerRequest;
import com.cyvalio.jms.smqp.CreateQueueRequest;
import com.cyvalio.jms.smqp.CreateTmpQueueReply;
import com.cyvalio.jms.smqp.CreateTmpQueueRequest;
import com.cyvalio.jms.smqp.DeleteTmpQueueRequest;
import com.cyvalio.jms.smqp.GetClientIdReply;
import com.cyvalio.jms.smqp.GetClientIdRequest;
import com.cyvalio.jms.smqp.GetMetaDataReply;
import com.cyvalio.jms.smqp.GetMetaDataRequest;
import com.cyvalio.jms.smqp.ProduceMessageRequest;
import com.cyvalio.jms.smqp.RecoverSessionRequest;
import com.cyvalio.jms.smqp.RemoveMessageListenerRequest;
import com.cyvalio.jms.smqp.RollbackRequest;
import com.cyvalio.jms.smqp.SetClientIdReply;
import com.cyvalio.jms.smqp.SetClientIdRequest;
import com.cyvalio.jms.smqp.SetMessageListenerRequest;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.queue.QueueManager;

import de.tordera.toolset.requestreply.Reply;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JMSServiceTest {

  /**
   * The connection the tests use; some tests replace it mid-test, and tearDown closes whichever
   * one is current at the end.
   */
  Wire wire;

  @Before
  public void setUp() throws Exception {
    // The router must be listening before the Wire is built, because the Wire constructor connects
    // to PORT at once; the empty string adds no attributes to the sys$jms element.
    Wire.startRouter("jmsrouter", "");
    wire = new Wire();
  }

  @After
  public void tearDown() throws Exception {
    wire.close();
    // Shutting down here lets the next test's startRouter begin with a new router.
    SwiftletManager.getInstance().shutdownRouter();
  }

  /**
   * Wraps the text as the object of an ObjectMessage stamped with the current time, so tests can
   * compare payloads with text().
   */
  static MessageImpl message(String text) throws Exception {
    ObjectMessageImpl m = new ObjectMessageImpl();
    m.setObject(text);
    m.setJMSTimestamp(System.currentTimeMillis());
    return m;
  }

  static String text(MessageImpl m) throws Exception {
    // A null message passes through as null so assertNull can check for an empty receive; any
    // other message must be an ObjectMessageImpl or the cast throws.
    return m == null ? null : (String) ((ObjectMessageImpl) m).getObject();
  }

  int producer(int session, String queue) throws Exception {
    // The queue name may stay unqualified here ("orders"), while consumers need
    // "orders@jmsrouter", as errorPathsAreRefused shows.
    CreateProducerReply reply = (CreateProducerReply) wire.call(new CreateProducerRequest(session, new QueueImpl(queue)));
    assertTrue(reply.isOk());
    return reply.getQueueProducerId();
  }

  void send(int session, int producer, String... texts) throws Exception {
    // Each text is sent as its own request, and the first refused one fails the test.
    for (String t : texts)
      assertTrue(wire.call(new ProduceMessageRequest(session, producer, message(t), true)).isOk());
  }

  int consumer(int session, String queue) throws Exception {
    // The third argument stays null here, whereas errorPathsAreRefused puts an incomplete
    // expression there to get a refusal.
    CreateConsumerReply reply = (CreateConsumerReply) wire.call(new CreateConsumerRequest(session, new QueueImpl(queue), null));
    // The router's exception is rethrown rather than asserted, so the caller sees the reason for
    // the refusal.
    if (!reply.isOk())
      throw reply.getException();
    return reply.getQueueConsumerId();
  }

  /**
   * The tests show the modes: blocking with 0 returns a waiting message, non-blocking with 0
   * returns null at once on an empty queue, and non-blocking with 200 waits about that long before
   * returning null.
   */
  MessageImpl receive(int session, int consumer, boolean blocking, long timeout) throws Exception {
    ConsumeMessageReply reply = (ConsumeMessageReply) wire.call(new ConsumeMessageRequest(session, consumer, blocking, timeout));
    // The reply's exception text becomes the assertion message, so a failure shows the router's
    // reason.
    assertTrue(String.valueOf(reply.getException()), reply.isOk());
    return reply.getMessage();
  }

  @Test
  public void loginChecksThePassword() throws Exception {
    // Both a wrong password and an unknown user are refused; the user admin with its password
    // comes from Wire.BASE_SWIFTLETS.
    assertFalse(wire.login("admin", "wrong").isOk());
    assertFalse(wire.login("nobody", "secret").isOk());
    // nothing but a login is served before it
    assertFalse(wire.call(new CreateQueueRequest(0, "new")).isOk());
    assertTrue(wire.login("admin", "secret").isOk());
    assertTrue(((GetMetaDataReply) wire.call(new GetMetaDataRequest(0))).getConnectionMetaData().getJMSVersion().startsWith("1."));
    assertNotNull(((GetClientIdReply) wire.call(new GetClientIdRequest(0))).getClientId());
  }

  @Test
  public void aClientIdIsHeldByOneConnectionAtATime() throws Exception {
    wire.login("admin", "secret");
    // The client id comes back qualified with the router name, so "app" becomes "app@jmsrouter".
    assertEquals("app@jmsrouter", ((SetClientIdReply) wire.call(new SetClientIdRequest(0, "app"))).getClientId());
    Wire other = new Wire();
    other.login("admin", "secret");
    assertTrue(other.call(new SetClientIdRequest(0, "mine")).isOk());
    // The second connection can hold its own id, but not "app" while the first connection holds
    // it.
    assertFalse(other.call(new SetClientIdRequest(0, "app")).isOk());
    wire.close();
    other.close();
    // Gives the router time to notice both closed sockets before the ids are reused.
    Thread.sleep(300);
    // what a connection held is free again once it closes
    wire = new Wire();
    wire.login("admin", "secret");
    assertTrue(wire.call(new SetClientIdRequest(0, "app")).isOk());
    other = new Wire();
    other.login("admin", "secret");
    assertTrue(other.call(new SetClientIdRequest(0, "mine")).isOk());
    other.close();
  }

  @Test
  public void messagesAreReceivedBlockingWithTimeoutAndNoWait() throws Exception {
    wire.login("admin", "secret");
    wire.call(new ConnectionStartRequest(0));
    int s = wire.session(false, 1);
    send(s, producer(s, "orders"), "a", "b", "c");
    int c = consumer(s, "orders@jmsrouter");
    // Trace of the queue a, b, c: a blocking receive gets a, a non-blocking one with a timeout
    // gets b, one with no wait gets c, and then the queue is empty.
    assertEquals("a", text(receive(s, c, true, 0)));
    assertEquals("b", text(receive(s, c, false, 500)));
    assertEquals("c", text(receive(s, c, false, 0)));
    assertNull(receive(s, c, false, 0));
    long start = System.currentTimeMillis();
    assertNull(receive(s, c, false, 200));
    // The 200 ms timeout is checked against 190 so that timer granularity doesn't fail the test.
    assertTrue(System.currentTimeMillis() - start >= 190);
  }

  @Test
  public void aListenerGetsDeliveriesUntilItIsRemoved() throws Exception {
    wire.login("admin", "secret");
    wire.call(new ConnectionStartRequest(0));
    int s = wire.session(false, 1);
    int p = producer(s, "orders");
    int c = consumer(s, "orders@jmsrouter");
    // The fourth value, 3, comes back as the listener id of each delivery, as checked two lines
    // below.
    assertTrue(wire.call(new SetMessageListenerRequest(s, c, 7, 3)).isOk());
    send(s, p, "x", "y");
    // Deliveries arrive on Wire's reader thread; the five-second poll bounds the wait.
    assertEquals("x", text(wire.deliveries.poll(5, TimeUnit.SECONDS).getMessage()));
    assertEquals(3, wire.deliveries.poll(5, TimeUnit.SECONDS).getListenerId());
    assertTrue(wire.call(new RemoveMessageListenerRequest(s, c)).isOk());
    send(s, p, "z");
    // Once the listener is removed, no asynchronous delivery arrives within 300 ms, and "z" waits
    // in the queue.
    assertNull(wire.deliveries.poll(300, TimeUnit.MILLISECONDS));
    // the consumer goes on with synchronous receives
    assertEquals("z", text(receive(s, c, true, 0)));
  }

  @Test
  public void clientAcknowledgeTakesEarlierMessagesAndRecoverRedelivers() throws Exception {
    wire.login("admin", "secret");
    wire.call(new ConnectionStartRequest(0));
    // Ack mode 2 here versus 1 elsewhere; the test shows that one acknowledge can cover several
    // earlier messages.
    int s = wire.session(false, 2);
    send(s, producer(s, "orders"), "1", "2", "3");
    int c = consumer(s, "orders@jmsrouter");
    receive(s, c, false, 0);
    MessageImpl second = receive(s, c, false, 0);
    receive(s, c, false, 0);
    // The JMS_CYVALIO_ASID property names the message to acknowledge; acknowledging "2" also takes
    // "1", so recover can only give back "3", now flagged as redelivered.
    assertTrue(wire.call(new AcknowledgeMessageRequest(s, second.getStringProperty("JMS_CYVALIO_ASID"))).isOk());
    assertTrue(wire.call(new RecoverSessionRequest(s)).isOk());
    MessageImpl again = receive(s, c, false, 0);
    assertEquals("3", text(again));
    assertTrue(again.getJMSRedelivered());
    assertNull(receive(s, c, false, 0));
  }

  @Test
  public void transactedSessionsCommitAndRollBackSendsAndReceives() throws Exception {
    wire.login("admin", "secret");
    wire.call(new ConnectionStartRequest(0));
    // The non-transacted session seeds orders and watches jobs from outside the transaction.
    int plain = wire.session(false, 1);
    send(plain, producer(plain, "orders"), "kept");
    int s = wire.session(true, 1);
    int p = producer(s, "jobs");
    int c = consumer(s, "orders@jmsrouter");
    int jobs = consumer(plain, "jobs@jmsrouter");
    assertEquals("kept", text(receive(s, c, false, 0)));
    send(s, p, "dropped");
    // "dropped" was sent inside the transaction, so jobs stays empty until a commit.
    assertNull(receive(plain, jobs, false, 0));
    // Rollback discards "dropped" and returns "kept" to orders, so the transacted consumer gets it
    // again two lines below.
    assertTrue(wire.call(new RollbackRequest(s)).isOk());
    assertNull(receive(plain, jobs, false, 0));
    assertEquals("kept", text(receive(s, c, false, 0)));
    // The commit carries producer ids and messages paired by index, so "done" goes out through p
    // to jobs; the same commit consumes "kept".
    assertTrue(wire.call(new CommitRequest(s, new int[] {p}, new MessageImpl[] {message("done")})).isOk());
    assertEquals("done", text(receive(plain, jobs, false, 500)));
    // After the commit the rollback has nothing to give back, so "kept" stays consumed.
    assertTrue(wire.call(new RollbackRequest(s)).isOk());
    assertNull(receive(s, c, false, 0));
    // a session that isn't transacted can't commit
    assertFalse(wire.call(new CommitRequest(plain, null, null)).isOk());
  }

  @Test
  public void temporaryQueuesAndUsageEntitiesLiveWithTheirConnection() throws Exception {
    wire.login("admin", "secret");
    wire.call(new ConnectionStartRequest(0));
    String tmp = ((CreateTmpQueueReply) wire.call(new CreateTmpQueueRequest(0))).getQueueName();
    assertTrue(tmp.endsWith("@jmsrouter"));
    int s = wire.session(false, 1);
    send(s, producer(s, tmp), "t");
    assertEquals("t", text(receive(s, consumer(s, tmp), false, 0)));

    // The usage tree has one entry per open connection, with sessions by id and their senders and
    // receivers below.
    Entity usage = SwiftletManager.getInstance().getConfiguration("sys$jms").getEntity("usage");
    assertEquals(1, usage.getEntities().size());
    Entity connection = (Entity) usage.getEntities().values().iterator().next();
    Entity session = connection.getEntity("sessions").getEntity(String.valueOf(s));
    assertEquals(1, session.getEntity("sender").getEntities().size());
    assertEquals(1, session.getEntity("receiver").getEntities().size());
    assertEquals("admin", connection.getProperty("username").getValue());

    QueueManager qm = (QueueManager) SwiftletManager.getInstance().getSwiftlet("sys$queuemanager");
    Wire other = new Wire();
    other.login("admin", "secret");
    // Another connection cannot delete this temporary queue.
    assertFalse(other.call(new DeleteTmpQueueRequest(0, tmp)).isOk());
    other.close();
    assertTrue(qm.isQueueDefined(tmp));
    // Closing the owning connection removes both the temporary queue and the usage entry; the
    // sleep lets the router finish that first.
    wire.close();
    Thread.sleep(300);
    assertFalse(qm.isQueueDefined(tmp));
    assertEquals(0, usage.getEntities().size());
  }

  @Test
  public void errorPathsAreRefused() throws Exception {
    wire.login("admin", "secret");
    int s = wire.session(false, 1);
    // Consumer id 42 was never created in this session.
    Reply bad = wire.call(new ConsumeMessageRequest(s, 42, false, 0));
    assertFalse(bad.isOk());
    assertTrue(bad.getException().getMessage().contains("consumer id is invalid"));
    // consumers need the local, qualified queue name
    assertFalse(wire.call(new CreateConsumerRequest(s, new QueueImpl("orders"), null)).isOk());
    // A name qualified with another router is refused, just like an unqualified one.
    assertFalse(wire.call(new CreateConsumerRequest(s, new QueueImpl("orders@elsewhere"), null)).isOk());
    assertFalse(wire.call(new CreateProducerRequest(s, new QueueImpl("nosuch"))).isOk());
    // An incomplete selector makes consumer creation fail.
    assertFalse(wire.call(new CreateConsumerRequest(s, new QueueImpl("orders@jmsrouter"), "a = ")).isOk());
  }
}
