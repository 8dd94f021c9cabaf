package de.tordera.toolset.swing.util;

import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Abstrakte Klasse, die ImageIcons per Schluessel erzeugt
 * und zwischenspeichert.
 */
public abstract class IconFactory {

   /**
    * Caches only non-null icons, so a key that yields null is asked of createImageIcon again on
    * every call.
    */
   Hashtable iconTable = null;
   String paramName = null;

   /**
    *  Constructor wird nur von den abgeleiteten Klassen benutzt
    *  (daher protected)
    */
   protected IconFactory(){
      iconTable = new Hashtable();
   }

   public void setParamName(String paramName){
      this.paramName = paramName;
   }

   public String getParamName(){
      return paramName;
   }

   /**
    *	Gibt das <code>ImageIcon</code> in <code>iconTable</code>
    *     mit dem <code>key</code> als Index zurueck.
    *    Wenn als Index (key) noch kein mapping besteht,
    *    wird via <code>createImageIcon(String)</code> das
    *    gefragte ImageIcon (mehr oder weniger "lazy") erzeugt und
    *    per Hashtable.put(key, icon) gespeichert.
    *
    *   @param key das mapping
    *   @return ImageIcon
    */
   public ImageIcon getIcon(String key) {
  	   // Not synchronized here; concurrent first calls for one key may each create an icon, and
  	   // the last put wins.
  	   ImageIcon icon = (ImageIcon) iconTable.get(key);
  	   if(icon == null) {
    	   icon = createImageIcon(key);
            if(icon != null) {
               // Hashtable rejects null values, which is why a null icon is not stored.
               iconTable.put(key, icon);
            }
        }
        return icon;
   }

   /**
    *	Muss von abgeleiteten Klassen fuer <code>getIcon(String)</code>
    *	definiert werden. Der <code>String</code>, der als Index an
    *   <code>getIcon(String)</code> uebergeben wurde, wird weiter
    *   gegeben; zurueck gegeben wird das passende ImageIcon.
    *
    *  @param key das mapping
    *   @return ImageIcon
    */
   protected abstract ImageIcon createImageIcon(String key);

   /**
    * Runs at most once, on garbage collection; clearing here only drops cache references.
    */
   public void finalize(){
        iconTable.clear();
    }

}
