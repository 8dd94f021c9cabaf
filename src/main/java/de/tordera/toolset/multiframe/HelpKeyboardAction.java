/*
 * Menu action that loads the main frame's keyboard URL into the frame's shared browser proxy each
 * time it fires; it keeps no state beyond the frame reference.
 */
package de.tordera.toolset.multiframe;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <em>Keyboard</em> page browser.
 */
class HelpKeyboardAction
      extends AbstractAction
  {
  private final MainFrame mainFrame;


  HelpKeyboardAction(final MainFrame aMainFrame,final String aName)
    {
    super(aName);
    mainFrame = aMainFrame;
    }


  public void actionPerformed(ActionEvent ae)
    {
    mainFrame.browserProxy.setPage(mainFrame.keyboardURL);
    }
  }
