package de.tordera.toolset.html;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.net.URL;

import javax.swing.JDialog;

/**
 This class acts a Proxy for <code>SmartBrowser</code> and an external browser.
 
 @see de.tordera.toolset.html.SmartBrowserProxy
 @see de.tordera.toolset.html.ExternalBrowserProxy
*/
public abstract class BrowserProxy
{
    /**
     Initializes for example a <code>SmartBrowser</code>, but just does nothing for ExternalBrowser.
     @param icon the used image
     @param title the title 
     @param baseURL the base URL
     */
  public void init(Image icon, String title, URL baseURL)
    {
    }
    /**
     Sets the size on a <code>SmartBrowser</code>, but just does nothing for ExternalBrowser.
     @param size a dimension object
     */
  public void setSize(Dimension size)
    {
    }

  /**
     Sets the location on a <code>SmartBrowser</code>, but just does nothing for ExternalBrowser.
     @param point a point object
     */
  public void setLocation(Point point)
    {
    }

/**
   Simple navigate to a pageon  a <code>SmartBrowser</code> or in an external Browser
   @param page the given page as URL
  */
  public abstract void setPage(URL page);

 /**
   Navigate modal to a pageon  a <code>SmartBrowser</code> or in an external Browser
   @param modalDialog is used to control the modal behavior
   @param page the given page as URL
 */
  public abstract void setPage(JDialog modalDialog, URL page);
}
