/*
 * Runs publish and subscribe against the topic "news" on a router started from the "topicrouter"
 * config, using two client connections with one session each. setUp starts the router and opens
 * both connections, and tearDown closes them and shuts the router down, so each test gets a fresh
 * router. The helpers wrap each request and reply over Wire and assert that it succeeded. The
 * tests cover fan-out, selectors, noLocal, refusal of an unknown topic, and durable subscriptions
 * across a router restart and a delete.
 */
package com.cyvalio.router.swiftlets.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvalio.jms.MessageImpl;
import com.cyvalio.jms.ObjectMessageImpl;
import com.cyvalio.jms.TopicImpl;
import com.cyvalio.jms.smqp.CloseConsumerRequest;
import com.cyvalio.jms.smqp.ConnectionStartRequest;
import com.cyvalio.jms.smqp.ConsumeMessageReply;
import com.cyvalio.jms.smqp.ConsumeMessageRequest;
import com.cyvalio.jms.smqp.CreateDurableReply;
import com.cyvalio.jms.smqp.CreateDurableRequest;
import com.cyvalio.jms.smqp.CreatePublisherReply;
import com.cyvalio.jms.smqp.CreatePublisherRequest;
import com.cyvalio.jms.smqp.CreateSubscriberReply;
import com.cyvalio.jms.smqp.CreateSubscriberRequest;
import com.cyvalio.jms.smqp.DeleteDurableRequest;
import com.cyvalio.jms.smqp.ProduceMessageRequest;
import com.cyvalio.jms.smqp.SetClientIdRequest;
import com.cyvalio.router.swiftlets.jms.Wire;
import com.cyvalio.swiftlet.SwiftletManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TopicTest {

  /**
   * Keeps the config file that startRouter returned, because the durable test starts the router
   * again from its path.
   */
  File config;
  Wire a, b;
  /**
   * These are the session ids that every later request on wire a and wire b addresses.
   */
  int sa, sb;

  @Before
  public void setUp() throws Exception {
    config = Wire.startRouter("topicrouter", "");
    a = connect();
    sa = a.session(false, 1);
    b = connect();
    sb = b.session(false, 1);
  }

  /**
   * Logs in and sends the start request before returning, so each caller gets a started connection
   * before it opens its first session.
   */
  static Wire connect() throws Exception {
    Wire w = new Wire();
    w.login("admin", "secret");
    w.call(new ConnectionStartRequest(0));
    return w;
  }

  @After
  public void tearDown() throws Exception {
    a.close();
    b.close();
    SwiftletManager.getInstance().shutdownRouter();
  }

  /**
   * Makes a new publisher on each call and sends each text as an object message whose "kind"
   * property is its first character. For example, "x1" gets kind "x", which the selector "kind =
   * 'x'" matches, and "y1" gets kind "y", which it doesn't.
   */
  static void publish(Wire w, int session, String... texts) throws Exception {
    CreatePublisherReply p = (CreatePublisherReply) w.call(new CreatePublisherRequest(session, new TopicImpl("news")));
    for (String t : texts) {
      ObjectMessageImpl m = new ObjectMessageImpl();
      m.setObject(t);
      m.setStringProperty("kind", t.substring(0, 1));
      assertTrue(w.call(new ProduceMessageRequest(session, p.getTopicPublisherId(), m, true)).isOk());
    }
  }

  static int subscribe(Wire w, int session, String selector, boolean noLocal) throws Exception {
    CreateSubscriberReply r = (CreateSubscriberReply) w.call(new CreateSubscriberRequest(session, new TopicImpl("news"), selector, noLocal));
    // The reply's exception becomes the failure message, so a refused subscription shows why it
    // was refused.
    assertTrue(String.valueOf(r.getException()), r.isOk());
    return r.getTopicSubscriberId();
  }

  /**
   * Returns null when the reply holds no message; the tests use that to show nothing more was
   * delivered.
   */
  static String receive(Wire w, int session, int consumer) throws Exception {
    MessageImpl m = ((ConsumeMessageReply) w.call(new ConsumeMessageRequest(session, consumer, false, 1000))).getMessage();
    return m == null ? null : (String) ((ObjectMessageImpl) m).getObject();
  }

  @Test
  public void everySubscriberGetsEveryMessageItChooses() throws Exception {
    int all = subscribe(a, sa, null, false);
    int local = subscribe(a, sa, null, true);
    int onlyX = subscribe(b, sb, "kind = 'x'", false);
    int allB = subscribe(b, sb, null, false);
    // Each of the four subscriptions shows up as one entity under usage/subscriber of
    // sys$topicmanager.
    assertEquals(4, SwiftletManager.getInstance().getConfiguration("sys$topicmanager").getEntity("usage")
                 .getEntity("subscriber").getEntities().size());
    publish(a, sa, "x1", "y1");
    assertEquals("x1", receive(a, sa, all));
    assertEquals("y1", receive(a, sa, all));
    assertEquals("x1", receive(b, sb, allB));
    assertEquals("y1", receive(b, sb, allB));
    assertEquals("x1", receive(b, sb, onlyX));
    // The selector subscriber got x1, but y1 has kind "y", so nothing else is waiting for it.
    assertNull(receive(b, sb, onlyX));
    // noLocal: nothing of its own connection, but what others publish
    assertNull(receive(a, sa, local));
    publish(b, sb, "x2");
    // x2 comes from connection b, so the noLocal subscriber on a receives it.
    assertEquals("x2", receive(a, sa, local));
    // publishing to an unknown topic is refused
    assertFalse(a.call(new CreatePublisherRequest(sa, new TopicImpl("nosuch"))).isOk());
  }

  /**
   * Creates or reattaches the durable subscription named "sub1" on "news" with no selector and
   * noLocal off. The same name under the same client id is what finds the stored subscription
   * again later.
   */
  int durable(Wire w, int session) throws Exception {
    CreateDurableReply r = (CreateDurableReply) w.call(new CreateDurableRequest(session, new TopicImpl("news"), null, false, "sub1"));
    assertTrue(String.valueOf(r.getException()), r.isOk());
    return r.getTopicSubscriberId();
  }

  @Test
  public void durablesCollectWhileAwaySurviveARestartAndEndWithDelete() throws Exception {
    // The client id is set before the durable is created; the same id "app" is set again after the
    // restart.
    assertTrue(b.call(new SetClientIdRequest(0, "app")).isOk());
    int d = durable(b, sb);
    // Closing only the consumer leaves the durable registered, so "while away" is kept for it.
    assertTrue(b.call(new CloseConsumerRequest(0, sb, d)).isOk());
    publish(a, sa, "while away");
    b.close();

    // Both connections are closed before the router restarts from the same config, and both are
    // opened again afterwards.
    a.close();
    SwiftletManager.getInstance().shutdownRouter();
    SwiftletManager.getInstance().startRouter(config.getPath());
    a = connect();
    sa = a.session(false, 1);
    // Published after the restart but before b reattaches, so the durable has to collect it too.
    publish(a, sa, "after restart");
    b = connect();
    assertTrue(b.call(new SetClientIdRequest(0, "app")).isOk());
    sb = b.session(false, 1);
    d = durable(b, sb);
    // The stored messages arrive in publish order, and nothing else follows them.
    assertEquals("while away", receive(b, sb, d));
    assertEquals("after restart", receive(b, sb, d));
    assertNull(receive(b, sb, d));

    // The consumer is closed first, then the durable is deleted; a second delete of the same name
    // fails because the subscription is gone.
    assertTrue(b.call(new CloseConsumerRequest(0, sb, d)).isOk());
    assertTrue(b.call(new DeleteDurableRequest(sb, "sub1")).isOk());
    assertFalse(b.call(new DeleteDurableRequest(sb, "sub1")).isOk());
    publish(a, sa, "gone");
    // A new durable under the old name starts empty: "gone" was published while no subscription
    // existed.
    d = durable(b, sb);
    assertNull(receive(b, sb, d));
  }
}
