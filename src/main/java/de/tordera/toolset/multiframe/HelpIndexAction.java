/*
 * Opens a SmartIndex dialog built from the main frame's index file and browser proxy, centres it
 * on screen, and disposes it once show returns. A new dialog is created on every trigger, so
 * nothing carries over between uses.
 */
package de.tordera.toolset.multiframe;

import de.tordera.toolset.html.SmartIndex;
import de.tordera.toolset.swing.util.Centerer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Web page index dialog.
 */
class HelpIndexAction
      extends AbstractAction
  {
  private final MainFrame mainFrame;


  HelpIndexAction(final MainFrame aMainFrame,String aName)
    {
    super(aName);
    mainFrame = aMainFrame;
    }


  public void actionPerformed(ActionEvent ae)
    {
    Dialog d = new SmartIndex(mainFrame,"Index",mainFrame.indexFile,mainFrame.browserProxy);
    Centerer.centerOnScreen(d);
    d.show();
    d.dispose();
    }
  }
