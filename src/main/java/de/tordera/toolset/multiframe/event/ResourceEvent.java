package de.tordera.toolset.multiframe.event;

import de.tordera.toolset.multiframe.ResourceProxy;

import java.util.EventObject;

/**
 * <code>ResourceEvent</code> event.<br>
 * <br> 
 * External { @link javax.swing.event.InternalFrameListener} replacement extension.
 *
 */
public class ResourceEvent extends EventObject
{
  /**
   * OPENED.
   */
  public static final int OPENED      = 0;

  /**
   * CLOSED.
   */
  public static final int CLOSED      = 1;

  /**
   * SHOWN.
   */
  public static final int SHOWN       = 2;

  /**
   * HIDDEN.
   */
  public static final int HIDDEN      = 3;

  /**
   * RESIZED.
   */
  public static final int RESIZED     = 4;

  /**
   * ICONIFIED.
   */
  public static final int ICONIFIED   = 5;

  /**
   * DEICONIFIED.
   */
  public static final int DEICONIFIED = 6;

  /**
   * MOVED.
   */
  public static final int MOVED       = 7;

  /**
   * ACTIVATED.
   */
  public static final int ACTIVATED   = 8;

  /**
   * DEACTIVATED.
   */
  public static final int DEACTIVATED = 9;

  /**
   * The proxy is kept separately from the EventObject source so getResource can return it typed
   * without a cast.
   */
  ResourceProxy resource;
  int type;

  /**
   * Type is not checked; callers are expected to pass one of the constants OPENED to DEACTIVATED
   * (0 to 9).
   */
  public ResourceEvent(ResourceProxy source, int type)
  {
    super(source);
    this.resource = source;
    this.type = type;
  }

  /**
   * Get the corresponding resource proxy.
   *
   * @return ResourceProxy
   */
  public ResourceProxy getResource()
  {
    return resource;
  }

  /**
   * Get type of this event.
   *
   * @return int
   */
  public int getType()
  {
    return type;
  }
}
