package de.tordera.toolset.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Modaler Dialog zum Anfordern eines Anmeldenamens und eines Passwortes.
 */
public class UserPasswordDialog extends JDialog {

  // Variablen
  // ---------
  /** Label für den Dialog */
  String userLabel=null, passwordLabel=null, okLabel=null, cancelLabel=null;

  /** Textelement für Anmeldenamen */
  JTextField userNameField=null;

  /** Textelement für Passwort (ohne Anzeige eines Hinweises) */
  JPasswordField passwordField=null;

  /** Wurde der Dialog mit OK geschlossen? */
  boolean ok=false;

  /**
   * Konstruiert einen neuen Dialog
   * @param parent Elternframe
   * @param title Titel des Dialogs
   * @param userLabel anzuzeigender Kommentar für Anmeldename
   * @param passwordLabel anzuzeigender Kommentar für Passwort
   * @param okLabel Beschriftung des Knopfs "Ok"
   * @param cancelLabel Beschriftung des Knopfs "Cancel"
   */
  public UserPasswordDialog(final Frame parent,final String title,
      final String userLabel,final String passwordLabel,
      final String okLabel,final String cancelLabel) {
    // Always modal, so setVisible(true) blocks until one of the buttons hides the dialog.
    super(parent,true);
    this.setTitle(title);
    this.setResizable(false);

    this.userLabel=userLabel;
    this.passwordLabel=passwordLabel;
    this.okLabel=okLabel;
    this.cancelLabel=cancelLabel;

    createLayout();
    pack();
    this.setLocationRelativeTo(parent);

  }

  /**
   * Erzeugt Layoutelemente
   */
  private void createLayout() {
    this.getContentPane().setLayout(new BorderLayout());

    Container col=new JPanel();
    // Two rows: the user name on top and the password below.
    col.setLayout(new GridLayout(2,1));

    JPanel panel=new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(new TitledBorder(userLabel));
    // Container.add returns the added component, so the cast keeps a reference to the field.
    userNameField=(JTextField)panel.add(new JTextField(20));
    col.add(panel);

    panel=new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(new TitledBorder(passwordLabel));
    passwordField=(JPasswordField)panel.add(new JPasswordField(20));
    col.add(panel);

    this.getContentPane().add(col,BorderLayout.CENTER);

    // Buttons
    // _______
    col=new JPanel();
    col.setLayout(new FlowLayout());

    JButton button=(JButton)col.add(new JButton(okLabel));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        ok=true;
        // The dialog is hidden, not disposed, so the entered name and password can still be read
        // afterwards.
        setVisible(false);
      }
    });

    // Closing through the window frame hides the dialog without touching ok. A first close
    // therefore counts as cancel.
    button=(JButton)col.add(new JButton(cancelLabel));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        ok=false;
        setVisible(false);
      }
    });

    this.getContentPane().add(col,BorderLayout.SOUTH);
  }

  /**
   * Wurde der Dialog mit 'Ok' geschlossen?
   * @return 'Ok' gedrückt
   */
  public boolean isOk() {
    return ok;
  }

  /**
   * Liefert den eingetragenen Anmeldenamen
   * @return Anmeldename
   */
  public String getUsername() {
    return userNameField.getText();
  }

  /**
   * Liefert das eingetragene Passwort
   * @return Passwort
   */
  public String getPassword() {
    return passwordField.getText();
  }
}
