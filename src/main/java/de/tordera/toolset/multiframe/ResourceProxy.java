/*
 * Wraps a named resource object for subclasses, with an optional window-menu check box and a list
 * of ResourceListener objects that receive the events a subclass fires. Subclasses must say
 * whether the resource is a GUI component and whether it is enabled. execute, close and the GUI
 * setters do nothing by default, and the GUI getters return null or false.
 */
package de.tordera.toolset.multiframe;

import de.tordera.toolset.multiframe.event.ResourceEvent;
import de.tordera.toolset.multiframe.event.ResourceListener;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;

public abstract class ResourceProxy {
  String             name           = null;
  Object            resource         = null;
  /**
   * Listeners are called in the order they were added; a listener added twice is called twice, and
   * removeResourceListener drops only its first entry.
   */
  Vector             listeners     = new Vector();
  JCheckBoxMenuItem  windowMenuItem = null;

  public ResourceProxy(String name, Object resource) {
    this.name     = name;
    this.resource = resource;
  } // ctor
  
  /* *********** __/ methods \__ ******************* */
  public void setName(String name) { this.name = name; }
  public String getName() { return this.name; }

  public void setResource(Object resource) { this.resource = resource; }
  public Object getResource() { return this.resource; }
  
  public void setWindowMenuItem(JCheckBoxMenuItem windowMenuItem) { this.windowMenuItem = windowMenuItem; } 
  /**
   * The check box is only stored here; nothing in this class reads or changes its state.
   */
  public JCheckBoxMenuItem getWindowMenuItem() { return this.windowMenuItem; }
  
  // listener for events
  public void addResourceListener(ResourceListener listener) {
    listeners.addElement(listener);
  } // addResourceListener
  
  public void removeResourceListener(ResourceListener listener) {
    listeners.removeElement(listener);
  } // removeResourceListener
  
  protected void fireResourceEvent(ResourceEvent evt) {
    // The size is re-read on each pass, so a listener added during dispatch is also called in the
    // same pass.
    for (int i=0; i<listeners.size(); i++) {
      ResourceListener listener = (ResourceListener) listeners.elementAt(i);
      listener.performResourceAction(evt);
    } // for
  } // fireResourceEvent

  public abstract boolean isGuiComponent();
  public abstract boolean isResourceEnabled();

    // trigger resource / activate GUI component. Usually display the GUI component.
  public void execute() {};
  public void close() {};
  
  /* ****************** GUI related methods ********** */
  public void  setIcon(ImageIcon icon) {};
  public ImageIcon getIcon() { return null; }; 
  
  public void setTitle(String title) {};
  public String getTitle() { return null; };
  
  public void setVisible(boolean visible) {}; 
  public boolean isVisible()     { return false; };

  public void setSize(Dimension size) {};
  public Dimension getSize() { return null; };
  
  public void setLocation(Point p) {};
  public Point getLocation() { return null; };
} // ResourceProxy
