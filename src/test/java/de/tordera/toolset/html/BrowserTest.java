/*
 * Tests three help-browser parts with real files and Swing components. The first test writes small
 * HTML pages to a temp directory, opens them through the SmartBrowser singleton and drives its
 * history with simulated link clicks and the back and home buttons. A polling helper waits for
 * pages that load in the background. The second starts a shell script as the external browser, and
 * the third filters a SmartIndex by prefix and checks the page it hands to a recording proxy.
 */
package de.tordera.toolset.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordera.toolset.prop.StructuredProperties;
import de.tordera.toolset.swing.SwingDriver;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

public class BrowserTest {

  /**
   * Writes a minimal HTML page with the given body to the directory and returns its file URL.
   */
  static URL page(File dir, String name, String body) throws Exception {
    File f = new File(dir, name);
    Files.write(f.toPath(), ("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
    return f.toURI().toURL();
  }

  /** The page the panel shows, once it is the expected one (pages load in the background). */
  static String shown(SmartBrowserPanel panel, String expected) throws Exception {
    // Polls about every 20 ms, up to 100 times (about 2 s), and returns the last name seen, so a
    // page that never arrives fails the assertion with the name actually shown, or null.
    String name = null;
    for (int i = 0; i < 100 && !expected.equals(name); i++) {
      Thread.sleep(20);
      URL url = panel.editorPane.getPage();
      // Only the file name of the URL path is compared, so the temp directory does not matter.
      name = url == null ? null : new File(url.getPath()).getName();
    }
    return name;
  }

  @Test
  public void smartBrowserShowsPagesAndWalksItsHistory() throws Exception {
    File dir = Files.createTempDirectory("help").toFile();
    final URL home = page(dir, "home.html", "home");
    final URL a = page(dir, "a.html", "page a");
    final URL b = page(dir, "b.html", "page b");
    final SmartBrowserProxy proxy = new SmartBrowserProxy();
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // The home page is given at init, and setPage then shows a on top of it; the browser is
        // the singleton window that the test reads next.
        proxy.init(null, "Help", home);
        proxy.setPage(a);
      }
    });
    final SmartBrowserPanel panel = SmartBrowser.Singleton().browserPanel;
    assertTrue(SmartBrowser.Singleton().isVisible());
    assertEquals("a.html", shown(panel, "a.html"));

    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // Activating a while a is already shown and then b leaves a history in which back from b
        // returns to a.
        panel.editorPane.fireHyperlinkUpdate(new HyperlinkEvent(panel, HyperlinkEvent.EventType.ACTIVATED, a));
        panel.editorPane.fireHyperlinkUpdate(new HyperlinkEvent(panel, HyperlinkEvent.EventType.ACTIVATED, b));
      }
    });
    assertEquals("b.html", shown(panel, "b.html"));
    assertTrue(panel.backButton.isEnabled());
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // Going back to a enables forward, since b is now ahead in the history.
        panel.backButton.doClick();
      }
    });
    assertEquals("a.html", shown(panel, "a.html"));
    assertTrue(panel.forwardButton.isEnabled());
    // a link clicked there drops b from the history: back comes to a again
    final URL c = page(dir, "c.html", "page c");
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        panel.editorPane.fireHyperlinkUpdate(new HyperlinkEvent(panel, HyperlinkEvent.EventType.ACTIVATED, c));
      }
    });
    assertEquals("c.html", shown(panel, "c.html"));
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        panel.backButton.doClick();
      }
    });
    assertEquals("a.html", shown(panel, "a.html"));
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // After home, back is expected to be disabled, so home leaves no earlier page to return
        // to.
        panel.homeButton.doClick();
      }
    });
    assertEquals("home.html", shown(panel, "home.html"));
    assertFalse(panel.backButton.isEnabled());
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // The browser is a singleton, so it is hidden again and does not stay visible into later
        // tests.
        SmartBrowser.Singleton().setVisible(false);
      }
    });
  }

  @Test
  public void externalBrowserIsStartedWithThePage() throws Exception {
    File dir = Files.createTempDirectory("browser").toFile();
    File out = new File(dir, "opened.txt");
    // a path with a space, as browsers often have
    File script = new File(dir, "my browser.sh");
    // The script writes its first argument to opened.txt; it needs /bin/sh and relies on the
    // argument arriving whole despite the space in the script path.
    Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" > " + out + "\n").getBytes("UTF-8"));
    script.setExecutable(true);
    // The external proxy reads the program to start from this system property.
    System.setProperty(ExternalBrowserProxy.PROP_EXE, script.getPath());
    BrowserProxy proxy = new ExternalBrowserProxy();
    proxy.setPage(new URL("http://localhost/manual.html"));
    // The browser runs as a separate process, so the test waits up to 100 × 50 ms (about 5 s) for
    // the file to get content.
    for (int i = 0; i < 100 && out.length() == 0; i++) Thread.sleep(50);
    assertEquals("http://localhost/manual.html", new String(Files.readAllBytes(out.toPath()), "UTF-8").trim());
  }

  @Test
  public void smartIndexFindsKeysByPrefixAndOpensTheirPage() throws Exception {
    Properties p = new Properties();
    p.setProperty("smartindex.1.key", "Queues");
    p.setProperty("smartindex.1.url", "images/back.gif");
    p.setProperty("smartindex.2.key", "Topics");
    p.setProperty("smartindex.2.url", "images/home.gif");
    p.setProperty("smartindex.3.key", "queue manager");
    p.setProperty("smartindex.3.url", "images/print.gif");
    // Records only the dialog variant of setPage, which is the one the index is expected to call.
    final List<URL> opened = new ArrayList<URL>();
    final BrowserProxy recorder = new BrowserProxy() {
      public void setPage(URL page) {}
      public void setPage(JDialog modalDialog, URL page) {
        opened.add(page);
      }
    };
    // A one-element array lets the anonymous Runnable hand the index it builds back to the test.
    final SmartIndex[] index = new SmartIndex[1];
    final StructuredProperties prop = new StructuredProperties(p);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        index[0] = new SmartIndex(null, "Index", prop, recorder);
        // "Que" matches "Queues" and "queue manager" regardless of case but not "Topics", and
        // "queue manager" sorts first because a space comes before 's'.
        index[0].searchTopic.setText("Que");
      }
    });
    assertEquals(2, index[0].topicList.getModel().getSize());
    assertEquals("queue manager", index[0].topicList.getModel().getElementAt(0).toString());
    // No entry is selected yet, so the display button is off.
    assertFalse(index[0].displayButton.isEnabled());
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // Index 1 is "Queues", whose url is images/back.gif.
        index[0].topicList.setSelectedIndex(1);
        index[0].displayButton.doClick();
      }
    });
    assertEquals(1, opened.size());
    // The relative url comes back resolved against a path that ends in html/.
    assertTrue(opened.get(0).getPath().endsWith("html/images/back.gif"));
  }
}
