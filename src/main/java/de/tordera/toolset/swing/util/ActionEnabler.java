package de.tordera.toolset.swing.util;

import java.awt.Component;
import java.util.Vector;

/**
 * Liste von GUI-Komponenten, die alle gleichzeitig <code>enabled = true</code>
 * oder <code>enabled = false</code> werden können.
 *
 * @see javax.swing.AbstractButton.setEnabled()
 * @see java.awt.Component.isEnabled()
 */
public class ActionEnabler {

    /**
     * Holds the components in insertion order; duplicates are kept, so a component added twice is
     * toggled twice.
     */
    Vector components = new Vector();

    /**
     * Fügt eine Component der Liste der Komponenten hinzu,
     * die gleichzeitig AKTIVIERT / DEAKTIVIERT werden können.
     *
     * @param c eine GUI-Component
     */
    public void addComponent(Component c) {
        components.addElement(c);
    }

    /**
     * Entfernt eine Component aus dieser Liste.
     *
     * @param c Es wird entfernt
     */
    public void removeComponent(Component c) {
        // Removes only the first matching entry; an absent component is ignored.
        components.removeElement(c);
    }

    /**
    * Jede GUI-Komponente in der Liste:
    * <PRE>
    * 		component.setEnabled(b);
    * </PRE>
    *
    * @param b true / false
    */
   public void setEnabled(boolean b) {
        // Applies the same flag to every entry; a null entry makes this throw partway, leaving
        // earlier components already changed.
        for (int i = 0; i < components.size(); i++) {
            ((Component)components.elementAt(i)).setEnabled(b);
        }
    }
}
