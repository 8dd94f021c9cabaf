package de.tordera.toolset.multiframe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener for iconification.
 */
class NavigatorWindowListener
      extends WindowAdapter
  {
  private final MainFrame mainFrame;


  NavigatorWindowListener(final MainFrame aMainFrame)
    {
    mainFrame = aMainFrame;
    }


  /**
   * Closing the navigator moves the anchor back to the main frame's own left edge and unchecks the
   * navigator menu item.
   */
  public void windowClosing(WindowEvent we)
    {
    // The anchor moves to the main frame's left edge. Example: frame x 100 and anchor x 300 give
    // dx -200, so open frames shift 200 left.
    int dx = (mainFrame.getLocation().x-mainFrame.initLocation.x);
    // Update initial point
    mainFrame.initLocation.x+=dx;
    // Move all the other windows
    mainFrame.moveOpenFrames(dx,0);
    // Deactivate the navigator menu item
    mainFrame.navigatorMenuItem.setSelected(false);
    }


  /**
   * Iconifying frees the navigator's width just as closing does, but the navigator menu item stays
   * checked.
   */
  public void windowIconified(WindowEvent we)
    {
    // Calculate difference vector
    int dx = (mainFrame.getLocation().x-mainFrame.initLocation.x);
    // Update initial point
    mainFrame.initLocation.x+=dx;
    // Move all the other windows
    mainFrame.moveOpenFrames(dx,0);
    }


  /**
   * The anchor goes back to the navigator's right edge; navigator must not be null here.
   */
  public void windowDeiconified(WindowEvent we)
    {
    // Calculate difference vector
    int dx = (mainFrame.getLocation().x+mainFrame.navigator.getSize().width-mainFrame.initLocation.x);
    // Update initial point
    mainFrame.initLocation.x+=dx;
    // Move all the other windows
    mainFrame.moveOpenFrames(dx,0);
    }
  }
