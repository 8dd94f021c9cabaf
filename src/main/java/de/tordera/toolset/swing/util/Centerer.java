/*
 * Centers a component on the screen, using the component's current size.
 */
package de.tordera.toolset.swing.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Places components in the middle of the screen.
 */
public class Centerer {

  public static void centerOnScreen(Component component) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = component.getSize();
    // Clamped at 0: a 1200-wide component on a 1024-wide screen gets x = 0, not -88.
    component.setLocation(Math.max(0, (screen.width - size.width) / 2),
                          Math.max(0, (screen.height - size.height) / 2));
  }
}
