/*
 * Integration test of live management updates: it starts a router in-process, connects as admin,
 * builds a navigator tree on the Swing event thread and leases change notifications into a
 * temporary queue for 1500 ms. Each update it receives is checked, then applied to the tree
 * through apply, and labels reads the result. Once the lease has run out, a further change must
 * produce no update.
 */
package com.cyvalio.admin.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvalio.admin.explorer.Explorer;
import com.cyvalio.admin.explorer.navigator.RouterNavigatorNode;
import com.cyvalio.admin.protocol.AdminProtocol;
import com.cyvalio.admin.protocol.MgmtUpdate;
import com.cyvalio.jms.ClientConnection;
import com.cyvalio.jms.ClientSession;
import com.cyvalio.jms.QueueImpl;
import com.cyvalio.mgmt.Lease;
import com.cyvalio.router.swiftlets.jms.Wire;
import com.cyvalio.swiftlet.SwiftletManager;

import de.tordera.toolset.multiframe.NavigatorFrame;
import de.tordera.toolset.multiframe.NavigatorNode;
import de.tordera.toolset.multiframe.NodeFactory;
import de.tordera.toolset.prop.StructuredProperties;

import java.util.Properties;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.QueueReceiver;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class LiveTreeTest {

  ClientConnection connection;

  @After
  public void tearDown() {
    connection.close();
    SwiftletManager.getInstance().shutdownRouter();
  }

  @Test
  public void leasedExplorersGetTheChangesUntilTheLeaseExpires() throws Exception {
    Wire.startRouter("liverouter", "");
    connection = new ClientConnection("127.0.0.1", Wire.PORT, "admin", "secret");
    ClientSession session = connection.createSession();
    QueueImpl mgmt = new QueueImpl(AdminProtocol.MGMT_QUEUE);
    RouterContext context = new RouterContext("liverouter", mgmt, session.createSender(mgmt), session.createReceiver(connection.createTemporaryQueue()));
    QueueImpl updateQueue = connection.createTemporaryQueue();
    QueueReceiver updates = connection.createSession().createReceiver(updateQueue);
    final RouterNavigatorNode router = new RouterNavigatorNode(context);
    final NavigatorFrame[] navigator = new NavigatorFrame[1];
    // The frame is Swing state, so it is built on the event thread; the one-element array carries
    // it out of the anonymous Runnable, which can only capture final locals.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        navigator[0] = new NavigatorFrame(new StructuredProperties(new Properties()), new NodeFactory() {
          public NavigatorNode createRootNode() {
            return new Explorer.Routers(router);
          }
        });
      }
    });
    // The sleep lets any first updates arrive, and the drain loop throws them away, so later calls
    // to next see only changes this test makes.
    context.setLease(new Lease(updateQueue.getQueueName(), 1500));
    Thread.sleep(300);
    while (updates.receiveNoWait() != null) {
    }

    // a property changes
    context.setActContext(new String[] {"sys$queuemanager"});
    // A null result from execute means the command succeeded.
    assertNull(context.execute(null, null, new String[] {"set", "cache.size", "150"}));
    Message m = next(updates, "cache.size");
    assertEquals(AdminProtocol.MGMT_UPDATE, m.getStringProperty(AdminProtocol.MSG_TYPE));
    assertEquals(AdminProtocol.MGMT_OPERATION_PROP_CHANGE, m.getStringProperty(AdminProtocol.MGMT_OPERATION_PROP));
    assertEquals("sys$queuemanager", m.getStringProperty(AdminProtocol.MGMT_TREEPATH_PROP));
    assertEquals("liverouter", m.getStringProperty(AdminProtocol.MGMT_ROUTERNAME_PROP));
    // Applied on the event thread, the update turns the property's label into the new value.
    apply(router, navigator[0], (MgmtUpdate) ((ObjectMessage) m).getObject());
    assertTrue(labels(navigator[0]).contains("cache.size = 150"));

    // a connection comes and goes
    ClientConnection other = new ClientConnection("127.0.0.1", Wire.PORT, "admin", "secret");
    // A new connection yields several updates; the loop skips ahead to the entity added under
    // sys$jms/usage.
    MgmtUpdate added = (MgmtUpdate) ((ObjectMessage) next(updates, null)).getObject();
    while (!(added.getType() == MgmtUpdate.ENTITY_ADD && String.join("/", added.getTreePath()).equals("sys$jms/usage")))
      added = (MgmtUpdate) ((ObjectMessage) next(updates, null)).getObject();
    apply(router, navigator[0], added);
    assertTrue(labels(navigator[0]).contains(added.getName()));
    other.close();
    // Other updates may come first, so this skips ahead to the removal of the same entity name.
    MgmtUpdate removed = (MgmtUpdate) ((ObjectMessage) next(updates, null)).getObject();
    while (!(removed.getType() == MgmtUpdate.ENTITY_REMOVE && removed.getName().equals(added.getName())))
      removed = (MgmtUpdate) ((ObjectMessage) next(updates, null)).getObject();
    apply(router, navigator[0], removed);
    assertTrue(!labels(navigator[0]).contains(added.getName()));

    // after the lease ran out, nothing more comes
    Thread.sleep(1700);
    assertNull(context.execute(null, null, new String[] {"set", "cache.size", "160"}));
    Message late = updates.receive(500);
    // Unrelated updates still in the queue are skipped; only a late cache.size update fails the
    // test.
    while (late != null && !((MgmtUpdate) ((ObjectMessage) late).getObject()).getName().equals("cache.size"))
      late = updates.receive(500);
    assertNull(late);
    navigator[0].dispose();
  }

  /**
   * Waits up to 5 s per message. It returns null on timeout and the first message when name is
   * null; otherwise it returns the first message whose update has that name and discards the rest.
   */
  static Message next(QueueReceiver updates, String name) throws Exception {
    for (;;) {
      Message m = updates.receive(5000);
      if (m == null || name == null || ((MgmtUpdate) ((ObjectMessage) m).getObject()).getName().equals(name))
        return m;
    }
  }

  /**
   * Blocks until the update has been applied on the event thread, so the assertions that follow
   * see the changed model.
   */
  static void apply(final RouterNavigatorNode router, final NavigatorFrame navigator, final MgmtUpdate update) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        router.update(update, navigator.getModel());
      }
    });
  }

  /** Every label of the navigator's tree. */
  static java.util.List<String> labels(NavigatorFrame navigator) {
    java.util.List<String> labels = new java.util.ArrayList<String>();
    // The depth-first walk covers every level, so nested entity and property labels are included,
    // with the root last.
    for (java.util.Enumeration e = ((javax.swing.tree.DefaultMutableTreeNode) navigator.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();)
      labels.add(e.nextElement().toString());
    return labels;
  }
}
