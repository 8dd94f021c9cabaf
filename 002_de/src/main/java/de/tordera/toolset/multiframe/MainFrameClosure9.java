package de.tordera.toolset.multiframe;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <em>Help</em> page browser.
 */
class MainFrameClosure9
      extends AbstractAction
  {
  private final MainFrame mainFrame;


  MainFrameClosure9(final MainFrame aMainFrame,String aName)
    {
    super(aName);
    mainFrame = aMainFrame;
    }


  public void actionPerformed(ActionEvent ae)
    {
    // Shows the help page in the shared browser.
    mainFrame.browserProxy.setPage(mainFrame.helpURL);
    }
  }
