/*
 * Callback that receives a ChangeableStateEvent each time a state is set.
 */
package de.tordera.toolset.util;

import java.util.EventListener;

public interface ChangeableStateListener extends EventListener {

  public void stateChanged(ChangeableStateEvent event);
}
