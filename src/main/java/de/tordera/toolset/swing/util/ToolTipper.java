package de.tordera.toolset.swing.util;

import javax.swing.JTextField;
import javax.swing.JToolTip;

public class ToolTipper {

   /**
    * Static and shared by all callers; switching it affects every later format call.
    */
   static boolean htmlFormat = true;

   /**
    *	Diese Methode schaltet das HTML Ausgabeformat 
    * der ToolTips ein und aus.
    *   @param b <code>true</code> fuer HTML Formatierung.
    */
   public static void setHtmlFormat(boolean b){
      htmlFormat = b;
   }
   
   /**
    * Formatiert den Text als roten HTML-ToolTip; jedes Komma
    * beginnt einen neuen Absatz.
    * 
    * @param toolTipText String
    * @return String
    */
   public static String formatContentToolTip(String toolTipText) {
      // With HTML off the text is returned as is, even when null.
      if (!htmlFormat) return toolTipText;

      StringBuffer b = new StringBuffer(50);
      b.append("<html><font color=red size=+1>");
      // Each comma becomes a paragraph break and the comma itself is dropped; "a,b" gives "a<p>b".
      // Other characters, including < and &, pass unescaped.
      for (int i = 0; i < toolTipText.length(); ++i) {
         if (toolTipText.charAt(i) == ',') {
            b.append("<p>");
         }
         else {
            b.append(toolTipText.charAt(i));
         }
      }
      b.append("</font></html>");
      return b.toString();
   }

   /**
    * Formatiert den Text als blauen HTML-ToolTip.
    * 
    * @param toolTipText String
    * @return String
    */
   public static String formatCommandToolTip(String toolTipText) {
      if (!htmlFormat) return toolTipText;

      StringBuffer b = new StringBuffer();
      b.append("<html><font color=blue size=+1>");
      // Text is inserted unescaped, so markup in it is rendered as HTML.
      b.append(toolTipText);
      b.append("</font></html>");
      return b.toString();
   }

   public static JTextField createMLTextField(String text, int width) {
      JTextField tf = new JTextField(text, width) {
         // Overriding createToolTip lets this one field show multi-line tips without changing the
         // global tooltip UI.
         public JToolTip createToolTip() {
            JToolTip toolTip = new MultiLineToolTip();
            toolTip.setComponent(this);
            return toolTip;
         }

      };
      return tf;
   }
}
