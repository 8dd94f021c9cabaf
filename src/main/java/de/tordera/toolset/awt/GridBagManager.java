/*
 * Wraps one GridBagLayout so components can be placed in a parent container by grid cell in one
 * call. A parent first gets the shared layout through a constructor or setLayout. Each addAt then
 * builds or takes constraints, registers them with the layout and adds the component to the
 * parent.
 */
package de.tordera.toolset.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * JavaBean like AWT GridBag context
 *
 **/
public class GridBagManager 
{
 GridBagLayout gridbag = new GridBagLayout();
 /**
  * Null until set; getInsets then falls back to 2 pixels on every side.
  */
 transient Insets insets;
 
 /**
  * The constructors taking a parent Container set the GridBagLayout on it.
  * Given insets are copied and used for the constraints of added components.
  *
  **/
 public GridBagManager() { } 
 public GridBagManager(Container parent) { this(); parent.setLayout( gridbag ); }
  
 public GridBagManager(Container parent, Insets _insets) 
 {
  this(parent);
  insets = (Insets) _insets.clone();
 }

 public GridBagLayout getGridBagLayout() { return gridbag; }
 
 public void setLayout (Container parent) { parent.setLayout( gridbag ); }
 
 public void setInsets(Insets insets) { this.insets = (Insets) insets.clone(); }
 public Insets getInsets() {
  // Stores the default on first use and returns a clone, so each constraint gets its own Insets
  // object.
  if ( insets == null ) insets = new Insets(2,2,2,2); 
  return (Insets) insets.clone(); 
 }
 
 public  void addAt(Container parent, Component o, int xpos, int ypos)
 {
  // Defaults to a single cell, anchored EAST and filling BOTH directions.
  addAt( parent, o, xpos, ypos, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH );
 }

 public  void addAt(Container parent, Component o, int xpos, int ypos, int anchor)
 {
  addAt( parent, o, xpos, ypos, 1, 1, anchor, GridBagConstraints.BOTH );
 }

 public  void addAt(Container parent, Component o, int xpos, int ypos, int xwidth, int yheight)
 {
  addAt( parent, o, xpos, ypos, xwidth, yheight, GridBagConstraints.EAST, GridBagConstraints.BOTH );
 }

 public  void addAt(Container parent, Component o, int xpos, int ypos, int xwidth, int yheight, int anchor, int fill)
 {
  GridBagConstraints c = new GridBagConstraints();
  c.gridx = xpos;
  c.gridy = ypos;
  c.gridwidth = xwidth;
  c.gridheight = yheight;
  c.anchor = anchor;
  c.fill = fill;
  c.insets = getInsets();

  gridbag.setConstraints(o,c);
  parent.add(o);
 }

 /**
  * Uses the given constraints as they are, so the manager's insets are not applied here.
  */
 public void addAt(Container parent, Component o, GridBagConstraints c)
 {
  gridbag.setConstraints(o,c);
  parent.add(o);
 }
}; // End of GridBagManager
