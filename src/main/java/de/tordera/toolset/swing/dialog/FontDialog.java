/*
 * A font picker dialog that builds a preview from a chosen family, bold and italic flags and a
 * size. Every change to the list, check boxes or size box calls updateFont, which builds a new
 * Font and puts it on the example panel. Callers use setSelectedFont to preset the controls and
 * the fallback font, then show the dialog, which blocks until Ok, Cancel or window closing hides
 * it. Afterwards isOk and getSelectedFont report the outcome from the fields isOk, oldFont and the
 * preview panel's font.
 */
package de.tordera.toolset.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog zum Auswählen eines Zeichensatzes.
 */
public class FontDialog extends JDialog {
  /**
   * Holds the platform's font family names; its selection is the family name used by updateFont.
   */
  JList fontList=null;
  JCheckBox boldCheckBox=null;
  JCheckBox italicCheckBox=null;
  JComboBox sizeComboBox=null;
  ExampleTextPanel drawPanel=null;
  JButton okButton=null;
  JButton cancelButton=null;
  String title="Select A Font";
  String fontLabel="Available Fonts";
  String boldLabel="Bold";
  String sizeLabel="Size";
  String italicLabel="Italic";
  String exampleText="This is your Font";
  String okLabel="Ok";
  String cancelLabel="Cancel";
  /**
   * The only sizes offered, so setSelectedFont can preselect a size only if it appears here.
   */
  String sizes[]= { "8", "10", "12", "14", "16", "18", "20", "22", "24", "26",
      "28", "30", "36", "40" };
  String fonts[]=null;
  /**
   * Set true only by the Ok button; Cancel and window closing set it false.
   */
  boolean isOk=false;
  /**
   * Font given to setSelectedFont, returned by getSelectedFont when the dialog was not confirmed;
   * null until setSelectedFont is called.
   */
  Font oldFont=null;

  public FontDialog(final Frame frame,final boolean modal,
      final String titleLabel,final String fontLabelLabel,
      final String boldLabelLabel,final String italicLabelLabel,
      final String sizeLabelLabel,final String exampleTextLabel,
      final String okLabelLabel,final String cancelLabelLabel) {
    super(frame,modal);

    // Overrides the modal argument passed to super, so show always blocks until the dialog is
    // hidden.
    this.setModal(true); // Damit andere Fenster warten

    // A null label keeps the English default already in the field.
    title=titleLabel!=null?titleLabel:title;
    fontLabel=fontLabelLabel!=null?fontLabelLabel:fontLabel;
    boldLabel=boldLabelLabel!=null?boldLabelLabel:boldLabel;
    italicLabel=italicLabelLabel!=null?italicLabelLabel:italicLabel;
    exampleText=exampleTextLabel!=null?exampleTextLabel:exampleText;
    sizeLabel=sizeLabelLabel!=null?sizeLabelLabel:sizeLabel;
    okLabel=okLabelLabel!=null?okLabelLabel:okLabel;
    cancelLabel=cancelLabelLabel!=null?cancelLabelLabel:cancelLabel;

    // The controls must exist before pack, so pack sizes the dialog to the filled content pane.
    createLayout();
    this.pack();
    this.setTitle(title);
    this.setLocationRelativeTo(frame);
  }

  private void createLayout() {
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(final WindowEvent e) {
        isOk=false;
        closeDialog(e);
      }
    });

    this.getContentPane().setLayout(new BorderLayout());

    JPanel panel=new JPanel();
    panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));

    // Fontliste plazieren
    JLabel fontLab=new JLabel(fontLabel);
    JPanel fontLabelPanel=new JPanel();
    fontLabelPanel.add(fontLab);
    panel.add(fontLabelPanel);

    fonts=GraphicsEnvironment.getLocalGraphicsEnvironment()
        .getAvailableFontFamilyNames();

    fontList=new JList(fonts);
    fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fontList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(final ListSelectionEvent e) {
        updateFont();
      }
    });
    panel.add(new JScrollPane(fontList));

    // Fontauswahlbuttons plazieren
    JPanel fontOptionsPanel=new JPanel();
    fontOptionsPanel.setBorder(new EtchedBorder());
    fontOptionsPanel.setLayout(new FlowLayout());

    boldCheckBox=new JCheckBox(boldLabel);
    boldCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        updateFont();
      }
    });
    fontOptionsPanel.add(boldCheckBox);

    italicCheckBox=new JCheckBox(italicLabel);
    italicCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        updateFont();
      }
    });
    fontOptionsPanel.add(italicCheckBox);

    sizeComboBox=new JComboBox(sizes);
    sizeComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        updateFont();
      }
    });
    fontOptionsPanel.add(sizeComboBox);
    fontOptionsPanel.add(new JLabel(sizeLabel));
    panel.add(fontOptionsPanel);

    drawPanel=new ExampleTextPanel(this,exampleText);
    drawPanel.setBorder(new EtchedBorder());
    drawPanel.setBackground(Color.white);
    drawPanel.setForeground(Color.black);
    drawPanel.setPreferredSize(new Dimension(100,50));

    JPanel drawPanel1=new JPanel();
    drawPanel1.setBorder(new EtchedBorder());
    drawPanel1.setLayout(new BorderLayout());
    drawPanel1.add(drawPanel,BorderLayout.CENTER);
    panel.add(drawPanel1);

    this.getContentPane().add(panel,BorderLayout.CENTER);

    JPanel buttonPanel=new JPanel();
    buttonPanel.setLayout(new FlowLayout());

    okButton=new JButton(okLabel);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        isOk=true;
        closeDialog(null);
      }
    });
    buttonPanel.add(okButton);

    cancelButton=new JButton(cancelLabel);
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        isOk=false;
        closeDialog(null);
      }
    });
    buttonPanel.add(cancelButton);

    this.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
  }

  /**
   * Updatet den Zeichensatz, mit dem das Beispiel gezeichnet wird.
   */
  public void updateFont() {
    String name=(String)fontList.getSelectedValue();
    String szString=(String)sizeComboBox.getSelectedItem();
    // Style is a bit sum matching Font.BOLD (1) and Font.ITALIC (2); with both boxes checked and
    // "14" chosen this yields new Font(name, 3, 14), bold italic.
    int style=0;

    if (boldCheckBox.isSelected())
      style++;

    if (italicCheckBox.isSelected())
      style+=2;

    // The size string always comes from the sizes array, so parseInt gets plain digits.
    drawPanel.setFont(new Font(name,style,Integer.parseInt(szString)));
    drawPanel.repaint();
  }

  /**
   * Liefert den ausgewählten Font. Liefert im Escape-Fall den ursprünglichen Font zurück.
   * @return Ausgewählter Font
   */
  public Font getSelectedFont() {
    // After Ok this is the preview font; otherwise oldFont, which is null if setSelectedFont was
    // never called.
    return isOk?drawPanel.getFont():oldFont;
  }

  /**
   * Status des Dialogs.
   * @return Wurde der Dialog mit Ok beendet?
   */
  public boolean isOk() {
    return isOk;
  }

  /**
   * Setzt den Standardwert auf einen bestimmten Font.
   * @param font Neuer Standardwert
   */
  public void setSelectedFont(final Font font) {
    // Family names are compared ignoring case; if none matches, the list selection stays as it
    // was.
    ListModel fontModel=fontList.getModel();
    for (int i=0;i<fontModel.getSize();i++)
      if (((String)fontModel.getElementAt(i)).toLowerCase().equals(
          font.getFamily().toLowerCase())) {
        // Selecting fires the list listener, so updateFont already runs here with style and size
        // not yet set; the updateFont call at the end of this method brings the preview in line
        // with all controls.
        fontList.setSelectedIndex(i);
        fontList.ensureIndexIsVisible(i);
        break;
      }

    String sz=new String();
    sz=String.valueOf(font.getSize());

    // A size missing from the array leaves the size box on its current item.
    for (int i=0;i<sizes.length;i++)
      if (sizes[i].equals(sz)) {
        sizeComboBox.setSelectedIndex(i);
        break;
      }

    boldCheckBox.setSelected(font.isBold());
    italicCheckBox.setSelected(font.isItalic());
    // Kept as the result for Cancel or window closing.
    oldFont=font;
    updateFont();
  }

  /**
   * Schliesst den Dialog.
   * @param e Abbruch-Ereignis
   */
  final void closeDialog(final WindowEvent e) {
    // Only hides the dialog without disposing it, so the controls and result stay readable after
    // show returns and the dialog could be shown again.
    this.setVisible(false);
  }

  /**
   * Testausführung
   */
  public static void main(String[] args) {
    FontDialog dialog=new FontDialog(null,false,"Font auswählen",
        "Verfügbare Fonts","Fett","Kursiv","Größe","Dies ist Ihr Font","Ok",
        "Abbruch");
    System.out.println(dialog.getFont());

    dialog.setSelectedFont(dialog.getFont());
    // Blocks here because the constructor forces modality, until Ok, Cancel or closing hides the
    // dialog.
    dialog.show();

    if (dialog.isOk())
      System.out.println(dialog.getSelectedFont());

    FontDialog dialog1=new FontDialog(null,false,"Font auswählen","Verfügbare Fonts",
        "Fett","Kursiv","Größe","Dies ist Ihr Font","Ok","Abbruch");
    // The second dialog starts from the first one's result, which falls back to the font passed to
    // setSelectedFont if the first was cancelled.
    dialog1.setSelectedFont(dialog.getSelectedFont());
    dialog1.show();
  }

  /**
   * Zeichenfläche zum Malen des Beispieltextes.
   */
  static class ExampleTextPanel extends JPanel {
    private final FontDialog owner;
    String text=null;

    /**
     * Erzeugt das Panel mit Inhalt
     */
    public ExampleTextPanel(final FontDialog owner,final String text) {
      this.owner=owner;
      this.text=text;
    }

    public void paint(final Graphics g) {
      super.paint(g);

      // Panel löschen
      Dimension size=getSize();
      g.setColor(getBackground());
      // Fills the whole panel with the background colour so no earlier preview text remains.
      g.fillRect(0,0,size.width,size.height);

      g.setColor(getForeground());
      g.setFont(getFont());

      FontMetrics fm=getFontMetrics(getFont());

      int width=fm.charWidth('I');
      int height=fm.getHeight();
      // The x position is one 'I' width as a left margin; the y position is the font height,
      // placing the baseline one line down so the ascent stays inside the panel.
      g.drawString(text,width,height);
    }
  }
}
