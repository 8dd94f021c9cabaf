/*
 * Opens a modal About dialog, centred on screen, whose content is a fresh instance of the main
 * frame's aboutClass.
 */
package de.tordera.toolset.multiframe;

import de.tordera.toolset.swing.util.Centerer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Aboutbox.
 */
class AboutAction
      extends AbstractAction
  {
  private final MainFrame mainFrame;


  AboutAction(final MainFrame aMainFrame,String aName)
    {
    super(aName);
    mainFrame = aMainFrame;
    }


  public void actionPerformed(ActionEvent ae)
    {
    try
      {
      JDialog d = new JDialog(mainFrame,"About",true);
      d.getContentPane().setLayout(new BorderLayout());
      // aboutClass needs a no-argument constructor and must yield a JPanel; any failure is caught
      // and printed, and the dialog is never shown.
      d.getContentPane().add((JPanel)mainFrame.aboutClass.newInstance(),BorderLayout.CENTER);
      d.pack();
      Centerer.centerOnScreen(d);
      // show() blocks while the modal dialog is open, so dispose runs only after the user closes
      // it.
      d.show();
      d.dispose();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    }
  }
