/*
 * Event that carries a boolean state, fixed when it is built, from its source to listeners.
 */
package de.tordera.toolset.util;

import java.util.EventObject;

public class ChangeableStateEvent extends EventObject {

  boolean state = false;

  public ChangeableStateEvent(Object source, boolean state) {
    super(source);
    this.state = state;
  }

  public boolean getState() {
    return state;
  }
}
