package de.tordera.toolset.swing.dialog;

import de.tordera.toolset.swing.model.TransactedTableModel;
import de.tordera.toolset.swing.util.ObjectActionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Einfacher Dialog zum Bearbeiten von Konfigurationsdaten einer Anwendung.
 */
public class PropertyDialog extends JDialog {
  private JScrollPane jScrollPane1;
  private JTable propertyTable;

  // Buttons
  // -------
  JButton okButton;
  JButton cancelButton;
  boolean ok=false;

  /**
   * Erzeugt einen neuen, zunächst leeren Dialog.
   * @param parent Elternfenster
   * @param modal Ist dieser Dialog blockierend, solange er aktiv ist?
   */
  public PropertyDialog(final Frame parent,final boolean modal) {
    super(parent,modal);
    initComponents();

    // Closing the window goes through closeDialog, which discards edits like Cancel does.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    JPanel buttonPanel=new JPanel();
    buttonPanel.setLayout(new FlowLayout());

    // Ok
    okButton=new JButton("Ok");
    okButton.addActionListener(new ObjectActionListener(this) {
      public void actionPerformed(final ActionEvent evt) {
        ok=true;

        // Edit-Zelle vorher beenden, so dass Eintrag nicht verlorengeht
        PropertyDialog context=(PropertyDialog)getObject();

        // The open cell edit must end before commit, or the value typed last never reaches the
        // model. Only the default String editor is stopped.
        context.getTable().getDefaultEditor(String.class)
            .stopCellEditing();
        context.getModel().commit();
        context.setVisible(false);
        context.dispose();
      }
    });
    buttonPanel.add(okButton);

    // Cancel
    cancelButton=new JButton("Abbruch");
    cancelButton.addActionListener(new ObjectActionListener(this) {
      public void actionPerformed(final ActionEvent event) {
        ok=false;

        PropertyDialog context=(PropertyDialog)this.getObject();

        // Rollback discards every change made since the model was set or last committed.
        context.getModel().rollback();
        context.setVisible(false);
        context.dispose();
      }
    });
    buttonPanel.add(cancelButton);
    this.getContentPane().add(buttonPanel,BorderLayout.SOUTH);

    pack();
    this.setLocationRelativeTo(this.getParent());
  }

  private void initComponents() {
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(final WindowEvent e) {
        closeDialog(e);
      }
    });

    this.getContentPane().setLayout(new BorderLayout());

    jScrollPane1=new JScrollPane();

    propertyTable=new JTable();
    // This is an empty placeholder. getModel() casts to TransactedTableModel, so setModel must be
    // called before Ok, Cancel or closing.
    propertyTable
        .setModel(new DefaultTableModel(new Object[][] {},new String[] {}));

    jScrollPane1.add(propertyTable);
    jScrollPane1.setViewportView(propertyTable);

    this.getContentPane().add(jScrollPane1,BorderLayout.CENTER);
  }

  // ----------------------------------------------------------------------------------------------
  // Abfragemethoden
  // ----------------------------------------------------------------------------------------------
  /**
   * Meldet Dialog als geschlossen an.
   * @param evt Wird nicht genutzt
   */
  final void closeDialog(final WindowEvent evt) {
    // The ok flag is not touched here, so closing the window leaves the result of any earlier
    // button press.
    getModel().rollback();
    setVisible(false);
    dispose();
  }

  /**
   * Setzt Model des Dialogs
   * @param model TableModel der Konfigurationstabelle
   */
  public void setModel(final TransactedTableModel model) {
    // The cast assumes JTable's default String editor is a DefaultCellEditor. A click count of 1
    // starts editing on a single click.
    propertyTable.setModel(model);
    ( (DefaultCellEditor)propertyTable
        .getDefaultEditor(String.class))
        .setClickCountToStart(1);

    // Breite des Dialogs verringern
    // _____________________________
    Dimension size=getSize();
    // Each call shrinks the dialog by 10 pixels more.
    size.width-=10;
    setSize(size);
  }

  /**
   * Liefert das TableModel der Tabelle
   * @return TableModel
   */
  public TransactedTableModel getModel() {
    return (TransactedTableModel)propertyTable.getModel();
  }

  /**
   * Liefert die im Dialog benutzte Tabelle.
   * @return genutzte Tabelle
   */
  public JTable getTable() {
    return propertyTable;
  }

  /**
   * Ist der Dialog mit OK oder Cancel verlassen worden.
   * @return Wurde mit OK der Dialog beendet.
   */
  public boolean isOk() {
    return ok;
  }

}
