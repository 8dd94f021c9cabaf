/*
 * Integration tests of RouterContext against a router started in-process for each test. setUp
 * connects as admin and builds a context over the management queue with a temporary reply queue;
 * tearDown closes the connection and shuts the router down. The tests read the configuration
 * through the navigator tree and the config instance. They also run shell-style commands through
 * run and check both accepted changes and refusals that come back as error replies.
 */
package com.cyvalio.admin.mgmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvalio.admin.explorer.navigator.RouterNavigatorNode;
import com.cyvalio.admin.protocol.AdminProtocol;
import com.cyvalio.jms.ClientConnection;
import com.cyvalio.jms.ClientSession;
import com.cyvalio.jms.ObjectMessageImpl;
import com.cyvalio.jms.QueueImpl;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.RouterConfigInstance;
import com.cyvalio.router.swiftlets.jms.Wire;
import com.cyvalio.swiftlet.SwiftletManager;

import de.tordera.toolset.multiframe.NavigatorNode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RouterContextTest {

  ClientConnection connection;
  RouterContext context;

  @Before
  public void setUp() throws Exception {
    Wire.startRouter("mgmtrouter", "");
    connection = new ClientConnection("127.0.0.1", Wire.PORT, "admin", "secret");
    ClientSession session = connection.createSession();
    QueueImpl mgmt = new QueueImpl(AdminProtocol.MGMT_QUEUE);
    context = new RouterContext("mgmtrouter", mgmt, session.createSender(mgmt), session.createReceiver(connection.createTemporaryQueue()), true);
  }

  @After
  public void tearDown() {
    connection.close();
    SwiftletManager.getInstance().shutdownRouter();
  }

  /**
   * Runs a command in the current context path, so cc changes how later commands resolve. Null
   * means success; otherwise element 0 is AdminProtocol.ERROR and element 1 is the message.
   */
  String[] run(String... cmd) {
    return context.execute(context.getActContext(), null, cmd);
  }

  @Test
  public void theExplorerTreeShowsTheRoutersConfiguration() throws Exception {
    RouterNavigatorNode router = new RouterNavigatorNode(context);
    assertEquals("mgmtrouter", router.getLabel());
    NavigatorNode queueManager = null;
    // If no child has that label, queueManager stays null and the next line throws.
    for (NavigatorNode n : router.getChildren())
      if (n.getLabel().equals("Queue Manager Swiftlet")) queueManager = n;
    NavigatorNode queues = queueManager.getChildren()[0];
    assertEquals("Queues", queues.getLabel());
    List<String> names = Arrays.asList(labels(queues));
    assertTrue(names.toString(), names.contains("orders") && names.contains("unroutable"));
    // Property nodes are labelled "name = value"; cache.size reads 100 before any change.
    assertTrue(Arrays.asList(labels(queueManager)).contains("cache.size = 100"));
    assertTrue(Arrays.asList(queues.getMenuCommands()).containsAll(Arrays.asList("new", "delete")));
  }

  /**
   * Labels of the direct children only, in the order getChildren returns them.
   */
  static String[] labels(NavigatorNode node) {
    NavigatorNode[] children = node.getChildren();
    String[] labels = new String[children.length];
    for (int i = 0; i < labels.length; i++) labels[i] = children[i].getLabel();
    return labels;
  }

  @Test
  public void contextsAreChangedListedAndCommandsRunOnTheRouter() throws Exception {
    RouterConfigInstance config = context.getRouterConfigInstance();
    assertEquals("mgmtrouter", config.getName());
    // The config instance mirrors the tree by name: the top entity, its list entity, then the
    // entries keyed by name.
    assertTrue(config.getEntity("sys$queuemanager").getEntity("queues").getEntities().containsKey("orders"));

    assertNull(run("cc", "sys$queuemanager"));
    assertArrayEquals(new String[] {"sys$queuemanager"}, context.getActContext());
    // A failed cc must leave the current context as it was, as the next assertion checks.
    assertEquals(AdminProtocol.ERROR, run("cc", "nosuch")[0]);
    assertArrayEquals(new String[] {"sys$queuemanager"}, context.getActContext());
    List<String> listing = Arrays.asList(run("lc"));
    // Listings mark entities with a trailing slash and show properties as name = value.
    assertTrue(listing.toString(), listing.contains("queues/") && listing.contains("cache.size = 100"));
    assertTrue(Arrays.asList(run("getcontextprop")).contains("collect.interval = 10000"));
    assertTrue(Arrays.asList(run("getcontextent")).contains("usage/"));
    assertTrue(Arrays.asList(run("lc", "queues")).contains("jobs/"));

    // commands run on the entity of the context, with the property's checks
    assertNull(run("set", "cache.size", "200"));
    // Read back from a freshly fetched config instance; the value compares as an Integer equal to
    // 200.
    assertEquals(200, context.getRouterConfigInstance().getEntity("sys$queuemanager").getProperty("cache.size").getValue());
    // A value the property's checks reject gives an error reply instead of null.
    assertEquals(AdminProtocol.ERROR, run("set", "cache.size", "5")[0]);
    assertNull(run("cc", "queues"));
    // cc accepts a relative name, .. for the parent, and an absolute path starting with /.
    assertNull(run("cc", ".."));
    assertNull(run("cc", "/sys$jms/listeners/plain"));
    // The listener's port is read-only: the refusal names that, and the port stays at the one in
    // use.
    String[] refused = run("set", "port", "5000");
    assertEquals(AdminProtocol.ERROR, refused[0]);
    assertTrue(refused[1], refused[1].contains("read-only"));
    Entity listener = context.getRouterConfigInstance().getEntity("sys$jms").getEntity("listeners").getEntity("plain");
    assertEquals(Wire.PORT, listener.getProperty("port").getValue());
  }

  @Test
  public void newAndDeleteReachTheSwiftletThatOwnsTheList() throws Exception {
    assertNull(run("cc", "/sys$queuemanager/queues"));
    assertNull(run("new", "invoices", "cache.size", "50"));
    assertEquals(AdminProtocol.ERROR, run("new", "invoices")[0]);
    ClientSession session = connection.createSession();
    ObjectMessageImpl message = new ObjectMessageImpl();
    message.setObject("bill");
    session.createSender(new QueueImpl("invoices")).send(message);
    // The receiver addresses the queue as name@router, while the sender uses the bare name.
    assertEquals("bill", ((ObjectMessage) session.createReceiver(new QueueImpl("invoices@mgmtrouter")).receive(2000)).getObject());
    assertNull(run("delete", "invoices"));
    try {
      connection.createSession().createSender(new QueueImpl("invoices"));
      fail("invoices was deleted");
    } catch (JMSException e) {
      // After delete the router no longer knows the queue, so creating a sender fails.
      assertTrue(e.getMessage(), e.getMessage().contains("unknown queue"));
    }

    // an owner that can't act refuses the command, and the list stays as it was
    assertNull(run("cc", "/sys$jms/listeners"));
    // A second listener on the port already in use is refused with the bind error, and the
    // listener list still holds only plain.
    String[] refused = run("new", "second", "port", String.valueOf(Wire.PORT));
    assertEquals(AdminProtocol.ERROR, refused[0]);
    assertTrue(refused[1], refused[1].contains("Address already in use"));
    assertEquals(Arrays.asList("Result:", "plain/"), Arrays.asList(run("lc")));
  }

  @Test
  public void theExplorerRefusesAWrongPassword() throws Exception {
    // Starts the navigator in its own headless JVM with the test classpath; output and errors are
    // merged, so the first line read holds the error.
    Process explorer = new ProcessBuilder("java", "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                                          "com.cyvalio.admin.explorer.Explorer", "127.0.0.1", String.valueOf(Wire.PORT), "admin", "wrong")
        .redirectErrorStream(true).start();
    String output = new BufferedReader(new InputStreamReader(explorer.getInputStream())).readLine();
    // Exit code 1 marks the refused login.
    assertEquals(1, explorer.waitFor());
    assertTrue(output, output.contains("invalid password"));
  }
}
