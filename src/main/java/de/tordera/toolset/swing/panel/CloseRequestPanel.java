package de.tordera.toolset.swing.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A panel that asks before its container closes it, and tells its container by an action event
 * when it is done.
 */
public abstract class CloseRequestPanel extends JPanel {

  /**
   * Listeners are kept in registration order. One added twice is notified twice, and
   * removeActionListener drops only its first copy.
   */
  Vector listeners = new Vector();

  public void addActionListener(ActionListener l) {
    listeners.addElement(l);
  }

  public void removeActionListener(ActionListener l) {
    listeners.removeElement(l);
  }

  /**
   * Tells the listeners that this panel may be closed.
   */
  protected void fireCloseRequestEvent() {
    // Iterating a copy lets a listener add or remove listeners while being notified.
    Vector copy = (Vector) listeners.clone();
    ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "close");
    for (int i = 0; i < copy.size(); i++) {
      ((ActionListener) copy.elementAt(i)).actionPerformed(event);
    }
  }

  /**
   * Called when the user cancels; false keeps the panel open.
   */
  public abstract boolean cancelAction();

  /**
   * Called when the panel is closed.
   */
  public abstract void close();
}
