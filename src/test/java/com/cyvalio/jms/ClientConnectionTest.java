/*
 * Tests the client connection against a router started in-process before each test and shut down
 * after it. A message sent through a queue comes back through the same queue addressed with the
 * router's name. A temporary queue carries messages within the connection, a closed connection
 * refuses to send, and a wrong password is refused at connect.
 */
package com.cyvalio.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvalio.router.swiftlets.jms.Wire;
import com.cyvalio.swiftlet.SwiftletManager;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClientConnectionTest {

  @Before
  public void setUp() throws Exception {
    Wire.startRouter("clientrouter", "");
  }

  @After
  public void tearDown() {
    SwiftletManager.getInstance().shutdownRouter();
  }

  @Test
  public void sendsAndReceivesThroughTheRouter() throws Exception {
    ClientConnection connection = new ClientConnection("127.0.0.1", Wire.PORT, "admin", "secret");
    ClientSession session = connection.createSession();
    QueueSender sender = session.createSender(new QueueImpl("orders"));
    // The receiver uses name@router, while the sender uses the bare queue name.
    QueueReceiver receiver = session.createReceiver(new QueueImpl("orders@clientrouter"));
    ObjectMessageImpl m = new ObjectMessageImpl();
    m.setObject("hello");
    sender.send(m);
    ObjectMessage got = (ObjectMessage) receiver.receive(2000);
    assertEquals("hello", got.getObject());
    assertTrue(got.getJMSMessageID().startsWith("ID:"));
    // Once the one message is consumed, both a timed and a non-blocking receive must return null.
    assertNull(receiver.receive(100));
    assertNull(receiver.receiveNoWait());

    // a reply queue of its own
    QueueImpl tmp = connection.createTemporaryQueue();
    session.createSender(tmp).send(m);
    assertEquals("hello", ((ObjectMessage) session.createReceiver(tmp).receive()).getObject());
    connection.close();
    try {
      // After close, the sender built earlier must fail with a JMSException.
      sender.send(m);
      fail();
    } catch (JMSException expected) {
    }
  }

  @Test
  public void aWrongPasswordIsRefused() throws Exception {
    try {
      new ClientConnection("127.0.0.1", Wire.PORT, "admin", "guess");
      fail();
    } catch (JMSException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("invalid password"));
    }
  }
}
