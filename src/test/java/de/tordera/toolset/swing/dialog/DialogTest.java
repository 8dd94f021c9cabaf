/*
 * Tests four dialogs by driving them as a user would. Each test shows a dialog, changes its inputs
 * on the event thread through SwingDriver, presses a button and then asserts what the dialog
 * reports. The font dialog and the property dialog each run twice on the same state, first
 * confirmed and then cancelled, so the second half checks what cancelling gives back. Settings and
 * Editor are minimal subclasses that record what the dialogs call on them.
 */
package de.tordera.toolset.swing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordera.toolset.swing.SwingDriver;
import de.tordera.toolset.swing.model.TransactedTableModel;
import de.tordera.toolset.swing.panel.CloseRequestPanel;

import java.awt.Font;
import java.awt.event.WindowEvent;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

public class DialogTest {

  @Test
  public void fontDialogGivesTheChosenFontOnOkAndTheOldOneOnCancel() throws Exception {
    final FontDialog dialog = new FontDialog(null, true, null, null, null, null, null, null, null, null);
    // The family name comes from the dialog's own fonts array, so the start font names an entry
    // the dialog offers.
    final Font start = new Font(dialog.fonts[0], Font.PLAIN, 12);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        dialog.setSelectedFont(start);
      }
    });
    // showModal returns once the dialog is showing, or after 100 waits of 50 ms.
    SwingDriver.showModal(dialog);
    // This still runs while the modal setVisible call blocks inside an earlier event, because a
    // showing modal dialog keeps dispatching events.
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // The start style is PLAIN, so one click on bold gives exactly Font.BOLD, which the
        // assertion below compares against.
        dialog.boldCheckBox.doClick();
        dialog.sizeComboBox.setSelectedItem("20");
        // The clicks run inside one invokeAndWait, so the assertions below see the dialog after OK
        // has closed it.
        dialog.okButton.doClick();
      }
    });
    assertFalse(dialog.isShowing());
    assertTrue(dialog.isOk());
    assertEquals(Font.BOLD, dialog.getSelectedFont().getStyle());
    assertEquals(20, dialog.getSelectedFont().getSize());

    SwingDriver.showModal(dialog);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        dialog.cancelButton.doClick();
      }
    });
    // Cancelling yields the font given to setSelectedFont, not the bold size 20 font confirmed on
    // the first showing.
    assertEquals(start, dialog.getSelectedFont());
  }

  @Test
  public void userPasswordDialogReturnsWhatWasTyped() throws Exception {
    // The test later finds the confirm button by the text "Ok" passed here.
    final UserPasswordDialog dialog = new UserPasswordDialog(null, "Login", "User", "Password", "Ok", "Cancel");
    SwingDriver.showModal(dialog);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // find walks the tree depth first and JPasswordField is itself a JTextField, so this
        // depends on the user field coming before the password field.
        SwingDriver.find(dialog, JTextField.class).setText("admin");
        SwingDriver.find(dialog, JPasswordField.class).setText("secret");
        SwingDriver.button(dialog, "Ok").doClick();
      }
    });
    assertTrue(dialog.isOk());
    assertEquals("admin", dialog.getUsername());
    assertEquals("secret", dialog.getPassword());
  }

  /** One editable column of strings; commit and rollback are counted. */
  static class Settings extends TransactedTableModel {
    String[] values = {"a", "b"};
    /**
     * The snapshot starts as a copy, so a rollback before any commit restores a and b.
     */
    String[] committed = values.clone();
    /**
     * Both directions clone, so later edits to values never change the snapshot.
     */
    public void commit() { committed = values.clone(); }
    public void rollback() { values = committed.clone(); }
    public int getRowCount() { return values.length; }
    public int getColumnCount() { return 1; }
    public Object getValueAt(int row, int col) { return values[row]; }
    public boolean isCellEditable(int row, int col) { return true; }
    public void setValueAt(Object value, int row, int col) { values[row] = (String) value; }
  }

  /**
   * Builds the dialog on the event thread and shows it. The one-element array lets the anonymous
   * Runnable hand the new dialog back.
   */
  static PropertyDialog showPropertyDialog(final Settings model) throws Exception {
    final PropertyDialog[] dialog = new PropertyDialog[1];
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        dialog[0] = new PropertyDialog(null, true);
        dialog[0].setModel(model);
      }
    });
    SwingDriver.showModal(dialog[0]);
    return dialog[0];
  }

  @Test
  public void propertyDialogCommitsOnOkAndRollsBackOnCancel() throws Exception {
    final Settings model = new Settings();
    final PropertyDialog[] dialog = new PropertyDialog[1];
    dialog[0] = showPropertyDialog(model);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // an edit still open in the table is taken too
        dialog[0].getTable().editCellAt(0, 0);
        ((JTextField) dialog[0].getTable().getEditorComponent()).setText("x");
        // The editor is still open when OK is pressed. The committed x checked below shows its
        // text reached setValueAt before commit copied values.
        dialog[0].okButton.doClick();
      }
    });
    assertTrue(dialog[0].isOk());
    assertEquals("x", model.committed[0]);

    // A fresh dialog over the same model, whose snapshot now holds x and b.
    dialog[0] = showPropertyDialog(model);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // The edit bypasses the table. Cancel must call rollback, which copies x and b back from
        // the snapshot.
        model.setValueAt("y", 1, 0);
        dialog[0].cancelButton.doClick();
      }
    });
    assertFalse(dialog[0].isOk());
    assertEquals("b", model.values[1]);
  }

  /** A panel that refuses to be cancelled until allowed, and asks to close when it is done. */
  static class Editor extends CloseRequestPanel {
    /**
     * false makes cancelAction refuse a close from the window.
     */
    boolean mayCancel = false;
    boolean closed = false;
    public boolean cancelAction() { return mayCancel; }
    public void close() { closed = true; }
    /**
     * Asks the hosting dialog to close.
     */
    void done() { fireCloseRequestEvent(); }
  }

  @Test
  public void closeRequestAwareDialogAsksItsPanel() throws Exception {
    final CloseRequestAwareJDialog dialog = new CloseRequestAwareJDialog(null);
    final Editor editor = new Editor();
    dialog.setContent("Edit", false, editor);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        dialog.setVisible(true);
        // A synthetic close-box press. The dialog consults cancelAction, which returns false, so
        // it stays showing.
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
      }
    });
    assertTrue(dialog.isShowing());
    assertFalse(editor.closed);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        // A close request from the panel hides the dialog even though cancelAction still refuses,
        // and close() runs.
        editor.done();
      }
    });
    assertFalse(dialog.isShowing());
    assertTrue(editor.closed);

    final Editor second = new Editor();
    second.mayCancel = true;
    // The same dialog takes a second panel. With mayCancel true, the close-box press below
    // succeeds and still calls close().
    dialog.setContent("Edit", false, second);
    SwingDriver.onEdt(new Runnable() {
      public void run() {
        dialog.setVisible(true);
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
      }
    });
    assertFalse(dialog.isShowing());
    assertTrue(second.closed);
  }
}
