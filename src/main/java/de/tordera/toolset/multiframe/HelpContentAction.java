/*
 * Menu action that loads the main frame's base URL into the frame's shared browser proxy each time
 * it fires; it keeps no state beyond the frame reference.
 */
package de.tordera.toolset.multiframe;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <em>Start</em> page browser.
 */
class HelpContentAction
      extends AbstractAction
  {
  private final MainFrame mainFrame;


  HelpContentAction(final MainFrame aMainFrame,final String aName)
    {
    super(aName);
    mainFrame = aMainFrame;
    }


  public void actionPerformed(ActionEvent ae)
    {
    mainFrame.browserProxy.setPage(mainFrame.baseURL);
    }
  }
