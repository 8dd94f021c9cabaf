package de.tordera.toolset.util;

import java.util.Vector;

/**
 * A boolean state that tells its listeners each time it is set.
 */
public class ChangeableState {

  boolean state = false;
  Vector listeners = new Vector();

  /**
   * Duplicates are not checked, so a listener added twice is called twice per set.
   */
  public void addChangeableStateListener(ChangeableStateListener l) {
    listeners.addElement(l);
  }

  public boolean getState() {
    return state;
  }

  /**
   * Listeners are told on every call, also when the value is unchanged. They run on the caller's
   * thread in the order they were added.
   */
  public void setState(boolean state) {
    this.state = state;
    ChangeableStateEvent event = new ChangeableStateEvent(this, state);
    for (int i = 0; i < listeners.size(); i++) {
      ((ChangeableStateListener) listeners.elementAt(i)).stateChanged(event);
    }
  }
}
