package de.tordera.toolset.multiframe;

import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Listener for size and position modifications.
 */
class NavigatorMoveListener
      extends ComponentAdapter
  {
  private final MainFrame mainFrame;


  NavigatorMoveListener(final MainFrame aMainFrame)
    {
    mainFrame = aMainFrame;
    }


  /**
   * Here the anchor tracks the navigator's right edge; navigator must not be null.
   */
  public void componentResized(ComponentEvent ce)
    {
    // Calculate difference vector
    int dx = (mainFrame.getLocation().x+mainFrame.navigator.getSize().width-mainFrame.initLocation.x);
    // Update initial point
    mainFrame.initLocation.x+=dx;
    // Move all the other frames
    mainFrame.moveOpenFrames(dx,0);
    }


  /**
   * Any move of the navigator is undone by snapping it back under the main frame's lower left
   * corner; navigator must not be null.
   */
  public void componentMoved(ComponentEvent ce)
    {
    Point p = mainFrame.navigator.getLocation();
    // Re-docks the navigator below the main frame when x or y differs.
    if (p.x != mainFrame.getLocation().x ||
        p.y != mainFrame.getLocation().y+mainFrame.getSize().height)
      mainFrame.navigator.setLocation(new Point(mainFrame.getLocation().x,mainFrame.getLocation().y+mainFrame.getSize().height));
    }
  }
