/*
 * Menu action that loads the main frame's help URL into the frame's shared browser proxy each time
 * it fires; it keeps no state beyond the frame reference.
 */
package de.tordera.toolset.multiframe;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <em>Help</em> page browser.
 */
class HelpHelpAction
      extends AbstractAction
  {
  private final MainFrame mainFrame;


  HelpHelpAction(final MainFrame aMainFrame,String aName)
    {
    super(aName);
    mainFrame = aMainFrame;
    }


  public void actionPerformed(ActionEvent ae)
    {
    mainFrame.browserProxy.setPage(mainFrame.helpURL);
    }
  }
