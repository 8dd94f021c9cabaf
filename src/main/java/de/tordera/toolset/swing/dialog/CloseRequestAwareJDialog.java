package de.tordera.toolset.swing.dialog;

import de.tordera.toolset.swing.panel.CloseRequestPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Ein von JDialog erweiterter Dialog, der vor dem Schliessen beim enthaltenen Panel nachfragt.
 */
public class CloseRequestAwareJDialog extends JDialog implements ActionListener {

  // Variablen
  // ---------
  /** Panel, das die ursprüngliche Funktionalität enthält */
  CloseRequestPanel closeRequestPanel=null;

  /**
   * Konstruiert einen neuen Dialog mit gesetztem Elternframe
   * @param parent Elternframe
   */
  public CloseRequestAwareJDialog(final Frame parent) {
    super(parent);
    // The frame's close button does nothing on its own. Closing goes through the windowClosing
    // listener so the panel can refuse.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // Registered once, so the dialog can take new content with setContent after close.
    // Das globale "Schliessen"-Event nutzen, um vorher zu fragen, ob auch
    // gewollt
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Only a true result from the panel closes the dialog. False keeps it open.
        boolean flag=closeRequestPanel.cancelAction();

        if (flag)
          close();
      }
    });
  }

  /**
   * Setzt den Inhalt des Dialogs
   * @param title Titel des Dialogs
   * @param modal Soll der Dialog blockierend (modal) sein?
   * @param panel Inhalt des Dialogs
   */
  public void setContent(final String title,final boolean modal,final CloseRequestPanel panel) {
    this.setTitle(title);
    this.setModal(modal);

    closeRequestPanel=panel;

    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(panel,BorderLayout.CENTER);
    // The panel sends an action event when it is finished, and actionPerformed then closes the
    // dialog.
    closeRequestPanel.addActionListener(this);

    this.pack();
    this.setLocationRelativeTo(this.getParent());
  }

  /**
   * Schliesst den Dialog
   */
  public void close() {
    this.setVisible(false);
    // Unhooks and closes the panel, then clears the reference. After this, close() and the window
    // listener must not run again until setContent is called.
    closeRequestPanel.removeActionListener(this);
    closeRequestPanel.close();
    closeRequestPanel=null;
    this.getContentPane().removeAll();
  }

  /*
   * ( nicht-Javadoc )
   * 
   * @ see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent )
   */
  public void actionPerformed(final ActionEvent e) {
    // Nachricht vom Panel, das Dialog kann geschlossen werden
    close();
  }
}
