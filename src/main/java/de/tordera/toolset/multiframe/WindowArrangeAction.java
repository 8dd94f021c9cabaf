/*
 * Tiles the visible active frames left to right in rows starting at initLocation, wrapping to a
 * new row when a frame would pass the main frame's right edge. When a frame would run below the
 * screen bottom, placement starts a new layer 30 pixels further down and to the right.
 */
package de.tordera.toolset.multiframe;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Tile all the opened frames.
 */
class WindowArrangeAction
      extends AbstractAction
  {
  private final MainFrame mainFrame;


  WindowArrangeAction(final MainFrame aMainFrame,String aName)
    {
    super(aName);
    mainFrame = aMainFrame;
    }


  public void actionPerformed(ActionEvent ae)
    {
    // Start point
    Point lp = new Point(mainFrame.initLocation);
    int sx = lp.x;
    int sy = lp.y;
    // Right limit
    int mx = mainFrame.getLocation().x+mainFrame.getSize().width;
    // Lower limit
    int my = mainFrame.screenSize.height;
    // Calculate next position of tiled frames
    int lh = 0;
    for (int i=0;i<mainFrame.activeResources.size();i++)
      {
      ResourceProxy dp = (ResourceProxy)mainFrame.activeResources.elementAt(i);
      if (dp.isVisible())
        {
        Dimension d = dp.getSize();
        // Row wrap: x returns to the start column and y drops by the tallest frame height seen in
        // the finished row.
        if (lp.x+d.width>mx)
          {
          lp.x = sx;
          lp.y+=lh;
          lh = 0;
          }
        // Example: screen height 768, lp.y 700, frame height 100 gives 800 > 768, so sy grows by
        // 30 and the frame goes to (sx+30, sy).
        if (d.height+lp.y>my)
          {
          sy+=30;
          lh = d.height;
          lp.x = sx+30;
          lp.y = sy;
          }
        else
          {
          // lh keeps the tallest frame height in the current row.
          lh = (lh>d.height?lh:d.height);
          }
        dp.setLocation(lp);
        lp.x+=d.width;
        }
      }
    }
  }
