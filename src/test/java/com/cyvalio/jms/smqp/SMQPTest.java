/*
 * Tests the protocol's message classes and the request-reply registries. sample and comparable
 * feed every setter a value built from a counter and turn getter results into values that compare
 * by content. The first test dumps and rebuilds each class the factory knows. The second links a
 * RequestRegistry to a RequestServiceRegistry through handlers that pass each request and reply to
 * a new thread, and the third checks that cancelling frees a waiting request.
 */
package com.cyvalio.jms.smqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyvalio.jms.ConnectionMetaDataImpl;
import com.cyvalio.jms.MessageImpl;
import com.cyvalio.jms.ObjectMessageImpl;
import com.cyvalio.jms.QueueImpl;
import com.cyvalio.jms.TopicImpl;

import de.tordera.toolset.dump.Dumpable;
import de.tordera.toolset.dump.Dumpalizer;
import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.ReplyHandler;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestHandler;
import de.tordera.toolset.requestreply.RequestRegistry;
import de.tordera.toolset.requestreply.RequestService;
import de.tordera.toolset.requestreply.RequestServiceRegistry;
import de.tordera.toolset.requestreply.TransportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class SMQPTest {

  /**
   * Builds a value for a parameter type from the counter n, so different setters get different
   * values; n = 3 gives 3, "s3", 1003L or the queue q3@router1. Any type not listed gets the
   * string "serial" + n.
   */
  static Object sample(Class type, int n) throws Exception {
    if (type == int.class) return n;
    if (type == int[].class) return new int[] {n};
    if (type == MessageImpl[].class) return new MessageImpl[] {(MessageImpl) sample(MessageImpl.class, n)};
    if (type == long.class) return 1000L + n;
    if (type == boolean.class) return true;
    if (type == String.class) return "s" + n;
    if (type == QueueImpl.class) return new QueueImpl("q" + n + "@router1");
    if (type == TopicImpl.class) {
      TopicImpl t = new TopicImpl("t" + n);
      t.setQueueName("tpc$t" + n);
      return t;
    }
    if (type == MessageImpl.class) {
      ObjectMessageImpl m = new ObjectMessageImpl();
      m.setObject("body" + n);
      m.setJMSDestination(new QueueImpl("q@r3"));
      m.setIntProperty("n", n);
      m.addHop("r1");
      return m;
    }
    if (type == ConnectionMetaDataImpl.class) return new ConnectionMetaDataImpl();
    if (type == Exception.class) return new IllegalStateException("e" + n);
    return "serial" + n;
  }

  static Object comparable(Object v) throws Exception {
    // Reduces queues, messages, exceptions and metadata to strings of their class and fields, so
    // an object and its rebuilt copy compare by content.
    if (v instanceof QueueImpl) return v.getClass().getName() + v + "/" + ((QueueImpl) v).getQueueName();
    if (v instanceof ObjectMessageImpl) {
      ObjectMessageImpl m = (ObjectMessageImpl) v;
      return m.getObject() + "/" + m.getJMSDestination() + "/" + m.getIntProperty("n") + "/" + m.hasHop("r1");
    }
    if (v instanceof Exception || v instanceof ConnectionMetaDataImpl) return v.getClass().getName() + v;
    if (v instanceof int[]) return java.util.Arrays.toString((int[]) v);
    if (v instanceof MessageImpl[]) return comparable(((MessageImpl[]) v)[0]);
    return v;
  }

  @Test
  public void everyClassSurvivesDumpAndConstruct() throws Exception {
    SMQPFactory factory = new SMQPFactory();
    int classes = 0;
    // Probes ids 0 to 99; any id the factory does not know gives null and is skipped.
    for (int id = 0; id < 100; id++) {
      Dumpable d = factory.createDumpable(id);
      if (d == null) continue;
      classes++;
      assertEquals(id, d.getDumpId());
      int n = 0;
      // Each public one-argument setter, inherited ones included, gets its own sample.
      // setReplyHandler is skipped, since sample would hand it a String and invoke would throw.
      for (Method set : d.getClass().getMethods())
        if (set.getName().startsWith("set") && set.getParameterTypes().length == 1 && !set.getName().equals("setReplyHandler"))
          set.invoke(d, sample(set.getParameterTypes()[0], ++n));
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      Dumpalizer.dump(new DataOutputStream(bytes), d);
      Dumpable copy = Dumpalizer.construct(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), factory);
      assertSame(d.getClass(), copy.getClass());
      // Each public no-argument get or is method not declared by Object must give the same
      // comparable value on the original and the copy.
      for (Method get : d.getClass().getMethods())
        if ((get.getName().startsWith("get") || get.getName().startsWith("is")) && get.getParameterTypes().length == 0
            && get.getDeclaringClass() != Object.class && !get.getName().equals("getClass"))
          assertEquals(d.getClass().getSimpleName() + "." + get.getName(), comparable(get.invoke(d)), comparable(get.invoke(copy)));
    }
    // The factory must know exactly 59 classes within ids 0 to 99.
    assertEquals(59, classes);
  }

  @Test
  public void requestsAndRepliesMeetThroughTheRegistries() throws Exception {
    // a loop-back link: the client's requests are dispatched to the service, whose replies return
    final RequestRegistry client = new RequestRegistry(1);
    final RequestServiceRegistry server = new RequestServiceRegistry();
    server.setReplyHandler(new ReplyHandler() {
      public void performReply(final Reply reply) {
        // Delivered from a new thread, so the reply reaches the client after request has begun
        // waiting, not inside the dispatch call.
        new Thread() { public void run() { client.setReply(reply); } }.start();
      }
    });
    // Fills dispatch id 0 with no service, so the real service lands at id 1, the id the
    // CreateQueueRequests below use.
    server.addRequestService(null);
    assertEquals(1, server.getNextFreeDispatchId());
    server.addRequestService(new RequestService() {
      public void serviceRequest(Request request) {
        CreateQueueReply reply = (CreateQueueReply) request.createReply();
        // The reply is ok only for queue names starting with q: q1 gives true, x1 false.
        reply.setOk(((CreateQueueRequest) request).getQueueName().startsWith("q"));
        reply.send();
      }
    });
    client.setRequestHandler(new RequestHandler() {
      public void performRequest(final Request request) {
        new Thread() { public void run() { server.dispatch(request); } }.start();
      }
    });
    assertTrue(client.request(new CreateQueueRequest(1, "q1")).isOk());
    assertFalse(client.request(new CreateQueueRequest(1, "x1")).isOk());
    // a request to a removed service fails, one that needs no reply returns at once
    server.removeRequestService(1);
    // With id 1 removed, dispatch finds no service and sends a failed reply itself.
    assertFalse(client.request(new CreateQueueRequest(1, "q1")).isOk());
    // Dispatch id 0 holds no service either, yet no failed reply is sent, since none is required.
    assertNull(client.request(new ConnectionStartRequest(0)));
    // Removing a service leaves a hole, so the count stays at 2.
    assertEquals(2, server.getNumberServices());
  }

  @Test
  public void cancelAllRequestsReleasesWaiters() throws Exception {
    final RequestRegistry registry = new RequestRegistry(1);
    registry.setRequestHandler(new RequestHandler() {
      // Drops every request, so only cancelAllRequests can end the wait.
      public void performRequest(Request request) {}
    });
    final AtomicReference<Reply> got = new AtomicReference<Reply>();
    Thread waiter = new Thread() {
      public void run() {
        try {
          got.set(registry.request(new CreateSessionRequest(0, false, 1)));
        } catch (Exception e) {
        }
      }
    };
    waiter.start();
    // Gives the waiter time to register its request before the cancel.
    Thread.sleep(200);
    registry.cancelAllRequests(new TransportException("closed"));
    waiter.join(5000);
    // The waiter gets a failed reply of the request's own reply class, carrying the cancel
    // exception, rather than a thrown exception.
    assertFalse(got.get().isOk());
    assertTrue(got.get() instanceof CreateSessionReply);
    assertEquals("closed", got.get().getException().getMessage());
  }
}
