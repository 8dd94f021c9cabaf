package de.tordera.toolset.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Test helper: runs code on the event thread and finds the windows and components it shows. */
public class SwingDriver {

  /**
   * Blocks until r has run on the event thread; called from the event thread itself, invokeAndWait
   * throws an Error.
   */
  public static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Shows a modal dialog from the event thread and waits until it is on screen. */
  public static void showModal(final java.awt.Dialog dialog) throws Exception {
    // invokeLater, because setVisible on a modal dialog blocks until it is hidden; waiting for it
    // here would hang the test.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        dialog.setVisible(true);
      }
    });
    // Polls at most 100 times 50 ms, about 5 s, and returns without error if the dialog never
    // shows.
    for (int i = 0; i < 100 && !dialog.isShowing(); i++) Thread.sleep(50);
  }

  /** Waits for a showing window with this title. */
  public static Window window(String title) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        // Only dialogs and frames have a title; other windows get null and never match.
        String t = w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
                 : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
        if (w.isShowing() && title.equals(t)) return w;
      }
      Thread.sleep(50);
    }
    // Reached after about 5 s of polling.
    throw new AssertionError("no window " + title);
  }

  /** The first component of this type below c, or null. */
  public static <T> T find(Component c, Class<T> type) {
    // Depth first, c itself before its children, so the first match in component order wins.
    if (type.isInstance(c)) return type.cast(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    return null;
  }

  /** The button with this text below c, or null. */
  public static AbstractButton button(Component c, String text) {
    if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        AbstractButton found = button(child, text);
        if (found != null) return found;
      }
    return null;
  }
}
