package de.tordera.toolset.multiframe;

import de.tordera.toolset.multiframe.event.ResourceEvent;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Proxy for frames.
 */
public class JFrameResourceProxy
       extends ResourceProxy
  {

  //*********************************************************************
  //** Public And Protected Interface
  //*********************************************************************

  /**
   * Initialize a new <code>JFrameResourceProxy</code> object with a given name.
   *
   * @param aName the name.
   * @param resource the underlying frame object.
   */
  public JFrameResourceProxy(String aName,JFrame resource)
    {
    super(aName,resource);
    // Window listeners
    resource.addComponentListener(new ComponentAdapter()
      {
      public void componentShown(ComponentEvent ce)
        {
        fireResourceEvent(new ResourceEvent(JFrameResourceProxy.this,ResourceEvent.SHOWN));
        }
      public void componentHidden(ComponentEvent ce)
        {
        fireResourceEvent(new ResourceEvent(JFrameResourceProxy.this,ResourceEvent.HIDDEN));
        }
      public void componentResized(ComponentEvent ce)
        {
        fireResourceEvent(new ResourceEvent(JFrameResourceProxy.this,ResourceEvent.RESIZED));
        }
      public void componentMoved(ComponentEvent ce)
        {
        fireResourceEvent(new ResourceEvent(JFrameResourceProxy.this,ResourceEvent.MOVED));
        }
      });
    // Window state listener
    resource.addWindowListener(new WindowAdapter()
      {
      public void windowOpened(WindowEvent we)
        {
        fireResourceEvent(new ResourceEvent(JFrameResourceProxy.this,ResourceEvent.OPENED));
        }
      public void windowClosing(WindowEvent we)
        {
        fireResourceEvent(new ResourceEvent(JFrameResourceProxy.this,ResourceEvent.CLOSED));
        }
      public void windowActivated(WindowEvent we)
        {
        fireResourceEvent(new ResourceEvent(JFrameResourceProxy.this,ResourceEvent.ACTIVATED));
        }
      public void windowDeactivated(WindowEvent we)
        {
        fireResourceEvent(new ResourceEvent(JFrameResourceProxy.this,ResourceEvent.DEACTIVATED));
        }
      public void windowIconified(WindowEvent we)
        {
        fireResourceEvent(new ResourceEvent(JFrameResourceProxy.this,ResourceEvent.ICONIFIED));
        }
      public void windowDeiconified(WindowEvent we)
        {
        fireResourceEvent(new ResourceEvent(JFrameResourceProxy.this,ResourceEvent.DEICONIFIED));
        }
      });
    }


  /**
   * Return the GUI indicator for this component.
   *
   * @return true because frame is a gui component.
   */
  public boolean isGuiComponent()
    {
    return true;
    }


  /**
   * Test, whether the resource is enabled.
   *
   * @return true, if the resource is enabled.
   */
  public boolean isResourceEnabled()
    {
    return (((JFrame)getResource()).isEnabled());
    }


  /**
   * Set the icon.
   *
   * @param newIcon the new icon.
   */
  public void setIcon(ImageIcon newIcon)
    {
    ((JFrame)getResource()).setIconImage(newIcon.getImage());
    }


  /**
   * Retrieve the icon.
   *
   * @return the icon.
   */
  public ImageIcon getIcon()
    {
    // Throws if the frame has no icon image, since ImageIcon cannot be built from null.
    return new ImageIcon(((JFrame)getResource()).getIconImage());
    }


  /**
   * Set the title.
   *
   * @param newTitle the new title.
   */
  public void setTitle(String newTitle)
    {
    ((JFrame)getResource()).setTitle(newTitle);
    }


  /**
   * Retrieve the title.
   *
   * @return the title.
   */
  public String getTitle()
    {
    return ((JFrame)getResource()).getTitle();
    }


  /**
   * Set the visible state.
   *
   * @param b the visible state.
   */
  public void setVisible(boolean b)
    {
    ((JFrame)getResource()).setVisible(b);
    // Bring the frame to front, restore and focus it
    ((JFrame)getResource()).toFront();
    ((JFrame)getResource()).setState(Frame.NORMAL);
    ((JFrame)getResource()).requestFocus();
    }


  /**
   * Test for visible state.
   *
   * @return the visible state.
   */
  public boolean isVisible()
    {
    return ((JFrame)getResource()).isVisible();
    }


  /**
   * Set the size.
   *
   * @param newSize the new size.
   */
  public void setSize(Dimension newSize)
    {
    ((JFrame)getResource()).setSize(newSize);
    }


  /**
   * Retrieve the size.
   *
   * @return the size.
   */
  public Dimension getSize()
    {
    return ((JFrame)getResource()).getSize();
    }


  /**
   * Set the location.
   *
   * @param newLocation the new location.
   */
  public void setLocation(Point newLocation)
    {
    ((JFrame)getResource()).setLocation(newLocation);
    }


  /**
   * Retrieve the location.
   *
   * @return the location.
   */
  public Point getLocation()
    {
    return ((JFrame)getResource()).getLocation();
    }


  /**
   * Close the frame.
   */
  public void close()
    {
    ((JFrame)getResource()).dispose();
    }
  }
