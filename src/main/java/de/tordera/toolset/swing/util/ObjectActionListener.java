package de.tordera.toolset.swing.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener, der ein beliebiges Objekt mitfuehrt, das in
 * <code>actionPerformed</code> ueber <code>getObject()</code>
 * abgefragt werden kann.
 *
 * @see  java.awt.event.ActionListener
 */
public abstract class ObjectActionListener implements ActionListener {

   /**
    * May be null; the listener never inspects it.
    */
   Object object = null;

   /**
    * Constructor for ObjectActionListener with the
    * <code>ActionListener.actionPerformed()</code> object.
    *
    * @param object das Objekt
    */
   public ObjectActionListener(Object object) {
      // Stores the reference given, so later changes to that object are visible in
      // actionPerformed.
      this.object = object;
   }

   /**
    * Liefert das im Konstruktor uebergebene Objekt.
    *
    * @return Das Objekt
    */
   public Object getObject() {
      return object;
   }

   /**
    * Wird von abgeleiteten Klassen implementiert.
    */
   public abstract void actionPerformed(ActionEvent evt);

}
