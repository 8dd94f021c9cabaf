/*
 * Drives an AssistantPanel subclass with its Next and Back buttons, checking labels, button
 * visibility and the order of its hooks. It also paints a DynamicChartPanel into an offscreen
 * image and checks pixels of a series. Wizard gives every page a text, a panel and button texts
 * that embed the index, so assertions can tell which index the panel asked for.
 */
package de.tordera.toolset.swing.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordera.toolset.swing.SwingDriver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

public class PanelTest {

  /** A three page assistant whose middle page is disabled; it records its hooks. */
  static class Wizard extends AssistantPanel {
    /**
     * Records hook calls as strings, compared as one list below.
     */
    List<String> calls = new ArrayList<String>();
    boolean closed;
    Wizard() {
      super(3);
      // Page 1 is to be skipped in both directions.
      setDisabledIndex(1, true);
    }
    protected void beforeAction(int i) { calls.add("before" + i); }
    protected void afterAction(int i) { calls.add("after" + i); }
    protected ImageIcon getIcon(int i) { return null; }
    protected String getText(int i) { return "Step " + i; }
    protected CloseRequestPanel getPanel(final int i) {
      CloseRequestPanel page = new CloseRequestPanel() {
        // Only the last page refuses cancelling.
        public boolean cancelAction() { return i != 2; }
        public void close() { calls.add("close" + i); }
      };
      page.add(new JLabel("page " + i));
      return page;
    }
    /**
     * Only the last page gets an action button.
     */
    protected JButton getActionButton(int i) { return i == 2 ? new JButton("Finish") : null; }
    protected String getPrevButtonText(int i) { return "Back to " + i; }
    protected String getNextButtonText(int i) { return "Go from " + i; }
    protected ImageIcon getCancelButtonIcon(int i) { return null; }
    protected String getCancelButtonText(int i) { return "Cancel"; }
  }

  @Test
  public void assistantStepsOverDisabledPagesAndCallsItsHooks() throws Exception {
    final Wizard w = new Wizard();
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // init builds the panel and must run before its labels are read.
        w.init();
        // Enables Next, as asserted below.
        w.getNextState().setState(true);
      }
    });
    assertEquals("Step 0", w.textLabel.getText());
    assertFalse(w.prevButton.isVisible());
    assertTrue(w.nextButton.isEnabled());
    // On page 0 the Next button reads Go from 1. getNextButtonText therefore gets index 1 here,
    // not the shown page 0 and not the next enabled page 2.
    assertEquals("Go from 1", w.nextButton.getText());
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        w.nextButton.doClick();
      }
    });
    // page 1 is skipped
    assertEquals("Step 2", w.textLabel.getText());
    // Leaving page 0 runs before0, after0 and then its close. Page 2 then gets only before2, and
    // page 1 gets no hook.
    assertEquals("[before0, after0, close0, before2]", w.calls.toString());
    // The last page hides Next and shows Prev.
    assertFalse(w.nextButton.isVisible());
    assertTrue(w.prevButton.isVisible());
    assertEquals("Finish", SwingDriver.find(w.actionButtonPanel, JButton.class).getText());
    // the shown page decides about cancelling
    assertFalse(w.cancelAction());
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // Going back from 2 also skips the disabled page 1.
        w.prevButton.doClick();
      }
    });
    assertEquals("Step 0", w.textLabel.getText());
    assertTrue(w.cancelAction());
  }

  /**
   * The timeout keeps the test from hanging if start or stop block.
   */
  @Test(timeout = 20000)
  public void chartDrawsItsSeriesUpToNow() throws Exception {
    final DynamicChartPanel chart = new DynamicChartPanel(Color.BLACK, Color.GREEN, Color.GREEN, 60000, 10, 100, 25);
    chart.addPolygone("load", Color.MAGENTA);
    long now = System.currentTimeMillis();
    // Times lie in the past relative to now, because the chart draws up to the current time.
    chart.addPolygoneValue("load", now - 30000, 20);
    chart.addPolygoneValue("load", now - 10000, 50);
    // The panel sits in no container, so without setSize it has no area for paint to use.
    chart.setSize(600, 120);
    BufferedImage image = new BufferedImage(600, 120, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    chart.paint(g);
    g.dispose();
    // the plot is 100 pixels high below the 20 pixel legend: 50 of 100 lies at y 20 + 50
    assertEquals(Color.MAGENTA.getRGB(), image.getRGB(590, 70));
    // A value of 20 lies at y 20 + (100 − 20) = 100, so x 350 shows the older sample's level.
    assertEquals(Color.MAGENTA.getRGB(), image.getRGB(350, 100));
    // At x 590 the series is at 50, so the 20 level there is not drawn.
    assertTrue(image.getRGB(590, 100) != Color.MAGENTA.getRGB());
    // Only checks that start and stop return within the timeout.
    chart.start((byte) 0);
    chart.stop();
    // a plot lower than one line step still paints
    final DynamicChartPanel low = new DynamicChartPanel(Color.BLACK, Color.GREEN, Color.GREEN, 60000, 10, 100, 5);
    final Graphics2D lowG = image.createGraphics();
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        low.setSize(600, 30);
      }
    });
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // No assertion follows, so the test passes if painting raises no exception.
        low.paint(lowG);
      }
    });
    lowG.dispose();
  }
}
