/*
 * Splits a tooltip's text into lines and draws each line on its own row. getPreferredSize reads
 * the tip text, splits it at line breaks, measures the widest line and stores the lines in strs.
 * paint then draws whatever the most recent getPreferredSize call stored, so the size calculation
 * has to run before painting shows any text.
 */
package de.tordera.toolset.swing.util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalToolTipUI;

/**
 * Das ermoeglicht die Darstellung mehrzeiliger Texte als
 * TOOLTIP, wenn <code>'\n'</code> im ToolTipText vorkommt.<br>
 *
 * Z.B.:
 * <code><PRE>
 * JLabel label = new JLabel();
 * label.setToolTipText("Multi\nLine\nSeite");
 * </PRE></code>
 *
 * */
public class MultiLineToolTipUI extends MetalToolTipUI {

   /**
    * Lines from the last getPreferredSize call; null when the tip text gave no lines, as with null
    * or empty text.
    */
   private String[] strs;
   /**
    * Width in pixels of the widest line, stored by the last getPreferredSize call.
    */
   private int maxWidth = 0;

 
   public void paint(Graphics g, JComponent c) {
      // Only the line height of the current font is used here, to space the baselines.
      FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());

      // Hintergrundfarbe und Vordergrundfarbe wird definiert
      Dimension size = c.getSize();
      // Fills the whole component with the background colour first, so the text is drawn on a
      // cleared area.
      g.setColor(c.getBackground());
      g.fillRect(0, 0, size.width, size.height);
      g.setColor(c.getForeground());

      if ( strs != null ) {
         for ( int i = 0 ; i < strs.length ; i++ ) {
             // Baseline of line i is height*(i+1), with an x inset of 3; with a 15 px line height
             // the lines sit at y 15, 30 and 45.
             g.drawString(strs[i] , 3 , ( metrics.getHeight() ) * (i + 1) );
         }
      }
   }

   public Dimension getPreferredSize(JComponent c) {
      //Breite und Höhe ermitteln
      FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(c.getFont());
      String tipText = ( (JToolTip) c).getTipText();
      if(tipText == null) tipText = "";
      // readLine splits at \n, \r or \r\n, so "Multi\nLine" gives two lines, a trailing break adds
      // no empty line, and "" gives none.
      BufferedReader br = new BufferedReader(new StringReader(tipText));
      String line;
      int maxWidth = 0;
      Vector v = new Vector();
      try {
         while ( (line = br.readLine()) != null ) {
            int width = SwingUtilities.computeStringWidth(metrics, line);
            maxWidth = (maxWidth < width) ? width : maxWidth;
            v.addElement(line);
         }
      }
      catch (IOException ex) {
         ex.printStackTrace();
      }
      int lines = v.size();
      // With no lines nothing is painted, but the height of one line is still reserved.
      if ( lines < 1 ) {
         strs = null;
         lines = 1;
      }
      else {
         strs = new String[lines];
         int i = 0;
         for ( Enumeration e = v.elements(); e.hasMoreElements(); i++ ) {
            strs[i] = (String) e.nextElement();
         }
      }
      int height = metrics.getHeight() * lines;
      this.maxWidth = maxWidth;
      return new Dimension(maxWidth + 6 , height + 4);
   }
}
