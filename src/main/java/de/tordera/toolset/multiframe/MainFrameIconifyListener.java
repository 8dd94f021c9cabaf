/*
 * Keeps the navigator and every frame in the main frame's activeResources in step with the main
 * frame's iconified state: iconifying hides them all, restoring shows them all again.
 */
package de.tordera.toolset.multiframe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener for iconification.
 */
class MainFrameIconifyListener
      extends WindowAdapter
  {
  private final MainFrame mainFrame;


  MainFrameIconifyListener(final MainFrame aMainFrame)
    {
    mainFrame = aMainFrame;
    }


  /**
   * A missing navigator is skipped; the open frames are still hidden.
   */
  public void windowIconified(WindowEvent we)
    {
    // Hide navigator
    if (mainFrame.navigator!=null)
      mainFrame.navigator.setVisible(false);
    // Hide opened windows
    for (int i=0;i<mainFrame.activeResources.size();i++)
      ((ResourceProxy)mainFrame.activeResources.elementAt(i)).setVisible(false);
    }


  /**
   * For frame proxies, setVisible also brings each frame to front and sets it to the normal state.
   */
  public void windowDeiconified(WindowEvent we)
    {
    // Show navigator
    if (mainFrame.navigator!=null)
      mainFrame.navigator.setVisible(true);
    // Show opened windows
    for (int i=0;i<mainFrame.activeResources.size();i++)
      ((ResourceProxy)mainFrame.activeResources.elementAt(i)).setVisible(true);
    }
  }
