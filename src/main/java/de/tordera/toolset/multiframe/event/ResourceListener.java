package de.tordera.toolset.multiframe.event;

import java.util.EventListener;

/**
 * <code>ResourceListener</code> listener.<br>
 * <br> 
 * External { @link javax.swing.event.InternalFrameListener} replacement extension.
 *
 */
public interface ResourceListener extends EventListener
{
  /**
   * Perform Resource Action.<br>
   * <br>
   *
   * @param event  de.tordera.toolset.multiframe.event.ResourceEvent
   */
  public void performResourceAction(ResourceEvent event);
}
