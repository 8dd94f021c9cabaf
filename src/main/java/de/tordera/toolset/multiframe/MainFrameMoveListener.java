/*
 * When the main frame moves, shifts the navigator and all open frames by the same offset and
 * advances the stored anchor initLocation by that offset too.
 */
package de.tordera.toolset.multiframe;

import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Listener for position modifications.
 */
class MainFrameMoveListener
      extends ComponentAdapter
  {
  private final MainFrame mainFrame;


  MainFrameMoveListener(final MainFrame aMainFrame)
    {
    mainFrame = aMainFrame;
    }


  public void componentMoved(ComponentEvent ce)
    {
    // Calculate difference vector
    int dx = (mainFrame.getLocation().x-mainFrame.initLocation.x)+
         ((mainFrame.navigator!=null && mainFrame.navigator.isVisible())?mainFrame.navigator.getSize().width:0);
    // Example: main frame at (100,50), height 80, visible navigator 200 wide, initLocation
    // (300,130); after moving to (110,60), dx = 110-300+200 = 10 and dy = 60+80-130 = 10.
    int dy = (mainFrame.getLocation().y+mainFrame.getSize().height-mainFrame.initLocation.y);
    // Update initial point
    mainFrame.initLocation.x+=dx;
    // Once updated, initLocation matches the new position, so a repeated event without real
    // movement gives zero offsets.
    mainFrame.initLocation.y+=dy;
    // Move the navigator
    if (mainFrame.navigator!=null)
      mainFrame.navigator.setLocation(new Point(mainFrame.navigator.getLocation().x+dx,mainFrame.navigator.getLocation().y+dy));
    // Move opened  windows
    mainFrame.moveOpenFrames(dx,dy);
    }
  }
