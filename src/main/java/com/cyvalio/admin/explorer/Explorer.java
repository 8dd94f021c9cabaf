/*
 * Logs in to a router from four command-line arguments, builds the navigator window on the Swing
 * thread, and then turns the main thread into a loop that feeds the router's configuration changes
 * into the tree. Login yields a RouterContext whose sender targets the management queue and whose
 * receiver reads a temporary results queue, and a second temporary queue receives updates. The
 * lease naming that queue is set only after invokeAndWait has built the frames, so the loop never
 * reads the frame holder before it is filled. Each received MgmtUpdate is handed to the Swing
 * thread, where the router node applies it to the frame's tree model.
 */
package com.cyvalio.admin.explorer;

import com.cyvalio.admin.explorer.navigator.RouterNavigatorNode;
import com.cyvalio.admin.mgmt.RouterContext;
import com.cyvalio.admin.protocol.AdminProtocol;
import com.cyvalio.admin.protocol.MgmtUpdate;
import com.cyvalio.jms.ClientConnection;
import com.cyvalio.jms.ClientSession;
import com.cyvalio.jms.QueueImpl;
import com.cyvalio.mgmt.Lease;

import de.tordera.toolset.multiframe.MainFrame;
import de.tordera.toolset.multiframe.NavigatorFrame;
import de.tordera.toolset.multiframe.NavigatorNode;
import de.tordera.toolset.multiframe.NodeFactory;
import de.tordera.toolset.multiframe.ResourceFactory;
import de.tordera.toolset.multiframe.ResourceProxy;
import de.tordera.toolset.prop.StructuredProperties;

import java.util.Properties;

import javax.jms.ObjectMessage;
import javax.jms.QueueReceiver;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The admin explorer: logs in to a router with the JMS client and shows the router's
 * configuration in a navigator. A lease, renewed while the explorer runs, has the router send the
 * changes of its configuration, which the tree follows. Arguments: host port user password.
 */
public class Explorer
{
  /**
   * Passed to each Lease as its duration, together with the update queue's name.
   */
  static final long LEASE_DURATION = 120000;

  public static void main(String[] args)
    throws Exception
  {
    // A wrong argument count exits with status 2, and a failed login below exits with status 1.
    if (args.length != 4)
    {
      System.err.println("usage: Explorer <host> <port> <user> <password>");
      System.exit(2);
    }
    final RouterContext context;
    final QueueReceiver updates;
    final QueueImpl updateQueue;
    try
    {
      ClientConnection connection = new ClientConnection(args[0], Integer.parseInt(args[1]), args[2], args[3]);
      ClientSession session = connection.createSession();
      QueueImpl results = connection.createTemporaryQueue();
      // The router's name is what follows the first '@' in the temporary queue's name, so
      // "tmp1@r1" gives "r1". A name without '@' gives indexOf -1, so the whole name is kept.
      String routerName = results.getQueueName().substring(results.getQueueName().indexOf('@') + 1);
      QueueImpl mgmtQueue = new QueueImpl(AdminProtocol.MGMT_QUEUE);
      context = new RouterContext(routerName, mgmtQueue, session.createSender(mgmtQueue), session.createReceiver(results));
      updateQueue = connection.createTemporaryQueue();
      // Updates get their own session and receiver, so the blocking receive in the loop below is
      // separate from the receiver that RouterContext uses for command results.
      updates = connection.createSession().createReceiver(updateQueue);
    } catch (Exception e)
    {
      System.err.println("Explorer: unable to log in to " + args[0] + ":" + args[1] + ": " + e.getMessage());
      System.exit(1);
      // System.exit does not count as ending the method for the compiler, so this return is what
      // lets the final locals count as assigned after the try.
      return;
    }
    Properties p = new Properties();
    // The settings are read from explorer.properties next to this class on the classpath and
    // shared by both frames.
    p.load(Explorer.class.getResourceAsStream("explorer.properties"));
    final StructuredProperties prop = new StructuredProperties(p);
    final RouterNavigatorNode router = new RouterNavigatorNode(context);
    // The anonymous classes can capture only final locals, so this one-element array lets the
    // Swing thread hand the NavigatorFrame back to the main thread.
    final NavigatorFrame[] frame = new NavigatorFrame[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        final NavigatorNode routers = new Routers(router);
        NavigatorFrame navigator = new NavigatorFrame(prop, new NodeFactory()
        {
          public NavigatorNode createRootNode()
          {
            return routers;
          }
        });
        // Expands the tree's second row, which is the router node below the Routers root when the
        // root is shown.
        navigator.getTree().expandRow(1);
        frame[0] = navigator;
        new MainFrame(prop, new ResourceFactory()
        {
          protected ResourceProxy createResource(String name)
          {
            // No named resources are offered, so every request for one yields null.
            return null;
          }
        }, navigator).setVisible(true);
      }
    });
    // The router starts sending updates only after this call, by which point frame[0] has been
    // set.
    context.setLease(new Lease(updateQueue.getQueueName(), LEASE_DURATION));
    // The loop runs until the process ends. Updates are queued to the Swing thread with
    // invokeLater, which runs them in the order they were posted, so the tree model is changed
    // only on that thread and in arrival order.
    for (;;)
    {
      // Each message must be an ObjectMessage carrying a MgmtUpdate; any other message ends main
      // with a ClassCastException.
      final MgmtUpdate update = (MgmtUpdate) ((ObjectMessage) updates.receive()).getObject();
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          router.update(update, frame[0].getModel());
        }
      });
    }
  }

  /** The navigator's root: the routers the explorer is connected to. */
  public static class Routers implements NavigatorNode
  {
    /**
     * Holds exactly the one router node passed to the constructor.
     */
    NavigatorNode[] children = null;

    public Routers(NavigatorNode router)
    {
      children = new NavigatorNode[]{router};
    }

    /**
     * The root takes part in no tree lookups, so the tree node is not kept. It has no parent, menu
     * or icon, and the navigator takes its children from getChildren.
     */
    public void setTreeNode(DefaultMutableTreeNode node) {}
    public void setParent(NavigatorNode parent) {}
    public NavigatorNode getParent() { return null; }
    public String getLabel() { return "Routers"; }
    public String getToolTipText() { return null; }
    public ImageIcon getIcon() { return null; }
    public int getChildCount() { return children.length; }
    public NavigatorNode[] getChildren() { return children; }
    public String[] getMenuCommands() { return null; }
    public String getMenuLabel(String command) { return null; }
    public boolean isMenuEnabled(String command) { return false; }
    public void executeMenuCommand(String command) {}
    public void close() {}
    public String toString() { return getLabel(); }
  }
}
