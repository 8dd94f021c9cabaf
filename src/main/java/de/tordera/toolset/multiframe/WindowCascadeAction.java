/*
 * Shows every frame in activeResources, in list order, and places each at the position
 * getNextLocation returns for its size.
 */
package de.tordera.toolset.multiframe;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Cascade all the opened frames.
 */
class WindowCascadeAction
      extends AbstractAction
  {
  private final MainFrame mainFrame;


  WindowCascadeAction(final MainFrame aMainFrame,String aName)
    {
    super(aName);
    mainFrame = aMainFrame;
    }


  public void actionPerformed(ActionEvent ae)
    {
    // lastLocation is cleared before the loop, and each frame is made visible before it is
    // positioned.
    mainFrame.lastLocation = null;
    for (int i=0;i<mainFrame.activeResources.size();i++)
      {
      ResourceProxy dp = (ResourceProxy)mainFrame.activeResources.elementAt(i);
      dp.setVisible(true);
      dp.setLocation(mainFrame.getNextLocation(dp.getSize()));
      }
    }
  }
