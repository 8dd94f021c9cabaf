package com.cyvalio.router.swiftlets.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.cyvalio.jms.ClientConnection;
import com.cyvalio.jms.ClientSession;
import com.cyvalio.jms.ObjectMessageImpl;
import com.cyvalio.jms.QueueImpl;
import com.cyvalio.router.swiftlets.jms.Wire;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.junit.After;
import org.junit.Test;

/**
 * Three router processes in a line, r1 - r2 - r3: r1 connects to r2, r2 connects to r3 over a
 * compressed link; r3 does not learn the route to r1 (an exclude filter) and has a second listener
 * that takes connections from 10.* hosts only.
 */
public class RoutingTest {

  /**
   * Router n uses port JMS + n for clients and ROUTING + n for its routing listener; r3's
   * restricted listener is on ROUTING + 4.
   */
  static final int JMS = 14020, ROUTING = 14120;

  /**
   * Indexed by router number 1 to 3; slot 0 stays null, and tearDown skips nulls.
   */
  Process[] routers = new Process[4];
  File[] configs = new File[4];

  static String swiftlets(int n, String routing) {
    return "<swiftlet name=\"sys$log\" class=\"com.cyvalio.swiftlet.log.LogSwiftlet\"/>"
        + Wire.BASE_SWIFTLETS
        + "<swiftlet name=\"sys$queuemanager\" class=\"com.cyvalio.router.swiftlets.queue.QueueManagerImpl\" backstore.directory=\"DIR\">"
        + "<queues><queue name=\"q\"/></queues></swiftlet>"
        + "<swiftlet name=\"sys$jms\" class=\"com.cyvalio.router.swiftlets.jms.JMSSwiftlet\">"
        + "<listeners><listener name=\"plain\" port=\"" + (JMS + n) + "\"/></listeners></swiftlet>"
        + "<swiftlet name=\"sys$routing\" class=\"com.cyvalio.router.swiftlets.routing.RoutingSwiftletImpl\">" + routing + "</swiftlet>";
  }

  static String connector(int port, boolean compressed) {
    return "<connectors><connector name=\"next\" hostname=\"127.0.0.1\" port=\"" + port + "\" retrytime=\"1000\" compression.enabled=\""
        + compressed + "\"/></connectors>";
  }

  void start(int n) throws Exception {
    // The config and its directory are created once and reused on restart, so the router's store
    // survives stop and start.
    if (configs[n] == null) {
      File dir = Files.createTempDirectory("r" + n).toFile();
      String routing = n == 1 ? connector(ROUTING + 2, false)
          : n == 2 ? "<listeners><listener name=\"in\" port=\"" + (ROUTING + 2) + "\" keepalive.interval=\"1000\"/></listeners>" + connector(ROUTING + 3, true)
          : "<filter.routers><filter name=\"no1\" type=\"exclude_by_destination\"><routers><router name=\"r1\"/></routers></filter></filter.routers>"
            + "<listeners><listener name=\"in\" port=\"" + (ROUTING + 3) + "\" compression.enabled=\"true\"/>"
            + "<listener name=\"restricted\" port=\"" + (ROUTING + 4) + "\"><hostaccesslist><host name=\"10.%\"/></hostaccesslist></listener></listeners>";
      configs[n] = new File(dir, "router.xml");
      // DIR is replaced with the router's own directory, where its backstore lives.
      Files.write(configs[n].toPath(), ("<router name=\"r" + n + "\">" + swiftlets(n, routing).replace("DIR", dir.getPath()) + "</router>").getBytes("UTF-8"));
    }
    // Each router is a separate JVM on the test's class path; its output goes to out.log beside
    // its config.
    routers[n] = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "com.cyvalio.swiftlet.SwiftletManager",
                                    configs[n].getPath()).redirectErrorStream(true)
        .redirectOutput(new File(configs[n].getParentFile(), "out.log")).start();
    // The router counts as started once its JMS port accepts, polled up to 100 times at 100 ms,
    // about 10 s.
    for (int i = 0; i < 100; i++) {
      try {
        new Socket("127.0.0.1", JMS + n).close();
        return;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
    fail("router r" + n + " did not start");
  }

  void stop(int n) throws Exception {
    routers[n].destroy();
    // A destroyed router must still exit with status 0.
    assertEquals(0, routers[n].waitFor());
  }

  @After
  public void tearDown() throws Exception {
    for (Process p : routers)
      if (p != null) {
        p.destroy();
        p.waitFor();
      }
  }

  static ClientSession session(int n) throws Exception {
    return new ClientConnection("127.0.0.1", JMS + n, "admin", "secret").createSession();
  }

  static void send(ClientSession session, String queue, String text) throws Exception {
    ObjectMessageImpl m = new ObjectMessageImpl();
    m.setObject(text);
    session.createSender(new QueueImpl(queue)).send(m);
  }

  /** Sends until the route is there, as routes take a moment to be exchanged. */
  static void sendWhenRouted(ClientSession session, String queue, String text) throws Exception {
    // Up to 101 attempts 100 ms apart; the last failure is rethrown.
    for (int i = 0; ; i++) {
      try {
        send(session, queue, text);
        return;
      } catch (JMSException e) {
        if (i == 100) throw e;
        Thread.sleep(100);
      }
    }
  }

  @Test
  public void messagesTravelAlongTheLineAndWaitWhileItIsBroken() throws Exception {
    start(3);
    start(2);
    // a peer that never sends its name doesn't keep r1 out
    Socket silent = null;
    // This socket is held open on r2's routing port before r1 connects and never sends anything.
    while (silent == null)
      try {
        silent = new Socket("127.0.0.1", ROUTING + 2);
      } catch (ConnectException e) {
        Thread.sleep(100);
      }
    start(1);
    ClientSession s1 = session(1), s3 = session(3);
    javax.jms.QueueReceiver q3 = s3.createReceiver(new QueueImpl("q@r3"));
    sendWhenRouted(s1, "q@r3", "over two hops");
    assertEquals("over two hops", ((ObjectMessage) q3.receive(10000)).getObject());
    silent.close();

    // r2 stopped: r1 keeps the message in rt$r3 until r2 is back
    stop(2);
    // With r2 down, the send at r1 still succeeds.
    send(s1, "q@r3", "kept");
    start(2);
    assertEquals("kept", ((ObjectMessage) q3.receive(20000)).getObject());

    // while r3 can store nothing, r2 keeps the message and tries again
    File store = new File(configs[3].getParentFile(), "persistent");
    File aside = new File(configs[3].getParentFile(), "aside");
    // Renaming r3's persistent directory away leaves r3 unable to store for two seconds;
    // restarting r2 afterwards makes it try again.
    store.renameTo(aside);
    send(s1, "q@r3", "stored later");
    Thread.sleep(2000);
    aside.renameTo(store);
    stop(2);
    start(2);
    assertEquals("stored later", ((ObjectMessage) q3.receive(20000)).getObject());

    // an unknown queue of r3 takes the message to r3's unroutable queue, with the reason
    send(s1, "nosuch@r3", "lost");
    Message unroutable = s3.createReceiver(new QueueImpl("unroutable@r3")).receive(10000);
    assertEquals("lost", ((ObjectMessage) unroutable).getObject());
    assertNotNull(unroutable.getStringProperty("JMS_CYVALIO_UR_REASON"));

    // the filter keeps r3 from learning the route to r1, while r2 is known
    send(s3, "q@r2", "to r2");
    try {
      // Without a route to r1, r3 refuses the send with a JMSException.
      send(s3, "q@r1", "to r1");
      fail();
    } catch (JMSException expected) {
    }

    // the restricted listener refuses a connection from this host
    Socket socket = new Socket("127.0.0.1", ROUTING + 4);
    try {
      new DataInputStream(socket.getInputStream()).readUTF();
      fail();
    } catch (EOFException expected) {
    }
    socket.close();
  }
}
