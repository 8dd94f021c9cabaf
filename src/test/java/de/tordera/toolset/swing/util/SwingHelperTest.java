/*
 * Exercises small Swing helpers in isolation: layout placement, tooltip HTML and line breaking,
 * enabling a group of buttons, carrying an object into a listener, icon caching and loading UI
 * defaults from a stream. Every test builds components directly without showing a window. Only
 * UIResourceLoader changes shared state, the UIManager defaults.
 */
package de.tordera.toolset.swing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.tordera.toolset.awt.GridBagManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.UIManager;

import org.junit.Test;

public class SwingHelperTest {

  @Test
  public void gridBagManagerPlacesComponentsWithItsInsets() {
    JPanel panel = new JPanel();
    GridBagManager gbm = new GridBagManager(panel);
    JLabel label = new JLabel("a");
    // The assertions below confirm that 1, 2 and 3 become gridx, gridy and gridwidth. The anchor
    // and the 2-pixel insets come from the manager.
    gbm.addAt(panel, label, 1, 2, 3, 1);
    GridBagConstraints c = gbm.getGridBagLayout().getConstraints(label);
    assertEquals(1, c.gridx);
    assertEquals(2, c.gridy);
    assertEquals(3, c.gridwidth);
    assertEquals(GridBagConstraints.EAST, c.anchor);
    assertEquals(new Insets(2, 2, 2, 2), c.insets);
    // addAt also adds the label to the panel.
    assertSame(panel, label.getParent());
  }

  @Test
  public void toolTipsAreFormattedAndShownOnSeveralLines() {
    // The comma becomes a paragraph break. Content tips are red and command tips blue.
    assertEquals("<html><font color=red size=+1>a<p>b</font></html>", ToolTipper.formatContentToolTip("a,b"));
    assertEquals("<html><font color=blue size=+1>Open</font></html>", ToolTipper.formatCommandToolTip("Open"));
    // The field's own createToolTip hands out the multi-line tip.
    JToolTip tip = ToolTipper.createMLTextField("x", 10).createToolTip();
    assertTrue(tip instanceof MultiLineToolTip);
    tip.setTipText("one");
    int oneLine = tip.getPreferredSize().height;
    tip.setTipText("one\ntwo\nthree");
    // Three lines must measure more than twice one line less 4 pixels. With 20-pixel lines that
    // means above 36.
    assertTrue(tip.getPreferredSize().height > 2 * oneLine - 4);
  }

  @Test
  public void actionEnablerAndObjectActionListenerAct() {
    JButton a = new JButton(), b = new JButton();
    ActionEnabler enabler = new ActionEnabler();
    enabler.addComponent(a);
    enabler.addComponent(b);
    enabler.setEnabled(false);
    assertFalse(a.isEnabled() || b.isEnabled());
    // After removal b is no longer switched, so it stays disabled when the group is enabled again.
    enabler.removeComponent(b);
    enabler.setEnabled(true);
    assertTrue(a.isEnabled());
    assertFalse(b.isEnabled());

    final Object[] seen = new Object[1];
    // The object given to the constructor is read back through getObject inside the callback.
    a.addActionListener(new ObjectActionListener("node") {
      public void actionPerformed(ActionEvent evt) {
        seen[0] = getObject();
      }
    });
    a.doClick();
    assertEquals("node", seen[0]);
  }

  @Test
  public void iconFactoryCreatesEachIconOnce() {
    final int[] created = new int[1];
    IconFactory factory = new IconFactory() {
      protected ImageIcon createImageIcon(String key) {
        created[0]++;
        return key.equals("none") ? null : new ImageIcon();
      }
    };
    // The second lookup of a comes from the cache.
    assertSame(factory.getIcon("a"), factory.getIcon("a"));
    factory.getIcon("none");
    factory.getIcon("none");
    // a is created once and none twice, because a null result is not cached. That gives 3.
    assertEquals(3, created[0]);
  }

  @Test
  public void uiResourcesLoadFontsAndColors() {
    // Dialog,1,17 gives a bold size 17 font, since style 1 is Font.BOLD. 16711680 is 0xFF0000,
    // pure red.
    UIResourceLoader.load(new ByteArrayInputStream(
        "Button.font=Dialog,1,17\nButton.foreground=16711680\n".getBytes()));
    Font font = UIManager.getDefaults().getFont("Button.font");
    assertEquals(17, font.getSize());
    assertTrue(font.isBold());
    assertEquals(new Color(255, 0, 0), UIManager.getDefaults().getColor("Button.foreground"));
  }
}
