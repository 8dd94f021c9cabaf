/*
 * Reads UI overrides from a properties stream into the UIManager defaults. Only keys already
 * present in the defaults are looked up. Font keys take "face,style,size" and colour keys take one
 * decimal integer.
 */
package de.tordera.toolset.swing.util;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

public class UIResourceLoader {

   public UIResourceLoader() {
   }

   public static void load(InputStream in)
   {
      GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
      env.getAvailableFontFamilyNames();

      try{
         Properties uiProperties = new Properties();
         uiProperties.load(in);
         in.close();

         // Walks the existing default keys, so properties whose key has no default are never
         // applied.
         Enumeration keys = UIManager.getDefaults().keys();
         while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();
            String property = uiProperties.getProperty(key);
            if (property != null && property.length() > 0) {
               // indexOf > 0 requires ".font" after the first character, as in "Label.font".
               if(key.indexOf(".font")>0){
                  String face=null;
                  String theRest=null;
                  // "Dialog,1,12" gives face Dialog, style 1, size 12; with fewer than three
                  // tokens the entry is left unchanged.
                  StringTokenizer st = new StringTokenizer(property, ",");
                  if(st.hasMoreTokens())
                     face=st.nextToken();
                  if(st.hasMoreTokens())
                     theRest=st.nextToken();
                  if(st.hasMoreTokens()) {
                     String size=st.nextToken();
                     // A non-numeric style or size throws NumberFormatException, which the
                     // IOException handler does not catch, so it leaves load.
                     UIManager.getDefaults().put(key,new FontUIResource(face,new Integer(theRest).intValue(),new Integer(size).intValue()));
                  }

               }
               if(key.indexOf("foreground")>0||key.indexOf("background")>0){
                  // The integer is taken as RGB, so "255" gives pure blue.
                  UIManager.getDefaults().put(key,new ColorUIResource(new Integer(property).intValue()));
               }
            }
         }
      }catch(IOException e){
         e.printStackTrace();
      }
   }
}
