/*
 * Tests the main window built from structured properties. The first test checks title, menus and
 * toolbar, opens a frame resource from the toolbar, checks the help menu through a recording
 * browser, and checks that a removed resource disables its menu item. The second fills the screen
 * with three frames and checks where Arrange puts the third. The third checks that a frame closed
 * at one position and size brings them back in the next instance. The test instances share the
 * frame and orders fields.
 */
package de.tordera.toolset.multiframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordera.toolset.html.BrowserProxy;
import de.tordera.toolset.prop.StructuredProperties;
import de.tordera.toolset.swing.SwingDriver;
import de.tordera.toolset.swing.frame.PosSizeRememberJFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainFrameTest {

  /**
   * Points user.home at a fresh temp directory for the whole class, so these runs don't read or
   * write the user's real home directory.
   */
  @BeforeClass
  public static void ownHome() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("home").toString());
  }

  /** The browser the help menu is configured with: it records the pages it is asked for. */
  public static class RecordingBrowser extends BrowserProxy {
    /**
     * Static because the frame creates the browser from the class name in PROPS and the test never
     * holds that instance.
     */
    static List<URL> pages = new ArrayList<URL>();
    public void setPage(URL page) { pages.add(page); }
    public void setPage(JDialog modalDialog, URL page) { pages.add(page); }
  }

  /**
   * Declares a File menu with an orders item and a separator, a toolbar button that opens the same
   * orders resource, and Window and Help system menus whose Contents item points at a bundled
   * image.
   */
  static final String PROPS =
      "mainframe.title=Test\n"
    + "mainframe.browserproxy=" + RecordingBrowser.class.getName() + "\n"
    + "mainframe.custommenu.file.label=File\n"
    + "mainframe.custommenu.file.item.names=orders,separator\n"
    + "mainframe.custommenu.file.item.orders.resource=orders\n"
    + "mainframe.custommenu.file.item.orders.title=Orders\n"
    + "mainframe.toolbar.orders.label=Orders\n"
    + "mainframe.toolbar.orders.resource=orders\n"
    + "mainframe.toolbar.orders.icon=/de/tordera/toolset/html/images/home.gif\n"
    + "mainframe.systemmenu.names=window,help\n"
    + "mainframe.systemmenu.window.label=Window\n"
    + "mainframe.systemmenu.window.item.cascade.label=Cascade\n"
    + "mainframe.systemmenu.help.label=Help\n"
    + "mainframe.systemmenu.help.item.content.label=Contents\n"
    + "mainframe.systemmenu.help.item.content.url=/de/tordera/toolset/html/images/home.gif\n"
    + "navigator.title=Tree\n"
    + "node.orders.label=Orders\n";

  MainFrame frame;
  /**
   * Read by the resource factory below; once true, the factory no longer creates the orders
   * resource.
   */
  boolean ordersGone;
  final JFrame orders = new JFrame("Orders");

  @Test
  public void menusToolbarAndHelpComeFromPropertiesAndOpenResources() throws Exception {
    Properties p = new Properties();
    p.load(new StringReader(PROPS));
    final StructuredProperties prop = new StructuredProperties(p);
    orders.setSize(200, 100);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        NavigatorFrame navigator = new NavigatorFrame(prop, new NodeFactory() {
          public NavigatorNode createRootNode() {
            return new de.tordera.toolset.example.TableBrowser.RootNode(prop);
          }
        });
        frame = new MainFrame(prop, new ResourceFactory() {
          protected ResourceProxy createResource(String name) {
            // Makes a proxy only for "orders" while ordersGone is false; any other name, or orders
            // after it is gone, gives null.
            return name.equals("orders") && !ordersGone ? new JFrameResourceProxy(name, orders) : null;
          }
        }, navigator);
        frame.setVisible(true);
      }
    });
    assertEquals("Test", frame.getTitle());
    assertEquals("Tree", frame.getNavigator().getTitle());
    JMenu file = frame.getJMenuBar().getMenu(0);
    assertEquals("File", file.getText());
    assertEquals("Orders", file.getItem(0).getText());
    assertEquals("Window", frame.getJMenuBar().getMenu(1).getText());

    SwingDriver.onEdt(new Runnable() {
      public void run() {
        ((JButton) SwingDriver.find(frame.getContentPane(), JToolBar.class).getComponent(0)).doClick();
      }
    });
    // Gives the opened frame time to show before its visibility and place are checked.
    Thread.sleep(300);
    assertTrue(orders.isVisible());
    // the first frame opens right of the navigator, below the main frame
    assertEquals(new Point(250, 80), orders.getLocation());
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // the opened frame is listed in the window menu
        JMenu window = frame.getJMenuBar().getMenu(1);
        // The window menu lists open frames after its own items, so the newest is the last item.
        assertEquals("Orders", window.getItem(window.getItemCount() - 1).getText());
        // Menu 2 is Help, and item 0 is Contents, which goes to RecordingBrowser.
        frame.getJMenuBar().getMenu(2).getItem(0).doClick();
      }
    });
    assertEquals(1, RecordingBrowser.pages.size());
    assertTrue(RecordingBrowser.pages.get(0).getPath().endsWith("/html/images/home.gif"));
    // once its resource is removed, the menu item is disabled when the menu opens
    ordersGone = true;
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        frame.removeResource("orders");
        JMenu fileMenu = frame.getJMenuBar().getMenu(0);
        // Selecting and deselecting the menu runs its selection handling, which is where the
        // item's enabled state is set.
        fileMenu.setSelected(true);
        fileMenu.setSelected(false);
        assertFalse(fileMenu.getItem(0).isEnabled());
      }
    });
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        frame.getNavigator().dispose();
        frame.dispose();
        orders.dispose();
      }
    });
  }

  @Test
  public void arrangeStartsEachRowBelowTheRowAbove() throws Exception {
    Properties p = new Properties();
    p.load(new StringReader(PROPS + "mainframe.systemmenu.window.item.arrange.label=Arrange\n"));
    final StructuredProperties prop = new StructuredProperties(p);
    final JFrame[] frames = {new JFrame("a"), new JFrame("b"), new JFrame("c")};
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        frame = new MainFrame(prop, new ResourceFactory() {
          protected ResourceProxy createResource(String name) {
            return name.equals("orders") ? new JFrameResourceProxy(name, orders) : null;
          }
        }, null);
        // two frames never fit in a row; the first row is tall, the others low
        int width = frame.screenSize.width / 2 + 1, tall = (frame.screenSize.height - 80) / 2;
        int[] heights = {tall, tall / 4, tall / 4};
        for (int i = 0; i < frames.length; i++) {
          frames[i].setSize(width, heights[i]);
          frame.addResource(frames[i].getTitle(), new JFrameResourceProxy(frames[i].getTitle(), frames[i]));
        }
      }
    });
    // Lets the three frames show before they are arranged.
    Thread.sleep(300);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        frame.windowArrangeAction.actionPerformed(null);
      }
    });
    // Rows stack from y = 80 at x = 0, so the third frame's top is 80 plus the first two heights;
    // on a 1080-pixel screen tall is 500 and low 125, giving y = 705 if the frames keep those
    // sizes.
    assertEquals(new Point(0, 80 + frames[0].getHeight() + frames[1].getHeight()), frames[2].getLocation());
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        for (JFrame f : frames)
          f.dispose();
        frame.dispose();
      }
    });
  }

  static class Remembering extends PosSizeRememberJFrame {
  }

  @Test
  public void frameRemembersItsPositionAndSize() throws Exception {
    Remembering first = new Remembering();
    first.setSize(new Dimension(320, 200));
    first.setLocation(new Point(40, 30));
    // Only the closing event is what makes the first frame record its bounds; disposing alone
    // would not send it.
    first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
    first.dispose();
    Remembering second = new Remembering();
    second.setSize(new Dimension(100, 100));
    second.setLocation(new Point(0, 0));
    // The second frame reports the values the first had when it closed, despite its own setSize
    // and setLocation calls.
    assertEquals(new Dimension(320, 200), second.getSize());
    assertEquals(new Point(40, 30), second.getLocation());
    second.dispose();
  }
}
