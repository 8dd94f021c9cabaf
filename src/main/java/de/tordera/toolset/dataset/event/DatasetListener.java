package de.tordera.toolset.dataset.event;

import java.util.EventListener;

/**
 *
 * Listener interface for dataset events.<p>
 *
 */

public interface DatasetListener extends EventListener {

  /**
   * Method handling dataset events.<p>
   *
   * @param e information about this event.
   */

  public void performDatasetAction(DatasetEvent e);

}
