package de.tordera.toolset.html;

import de.tordera.toolset.swing.util.Centerer;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.net.URL;

import javax.swing.JDialog;

/**
  This <code>HelpSystem</code> shows the html documents using a smart browser.
 */
public class SmartBrowserProxy extends BrowserProxy
{

 /**
     Initializes the SmartBrowser
     @param icon the used image
     @param title the title for the JFrame
     @param baseURL the base URL
 */
   public void init(Image icon, String title, URL baseURL)
    {
     // All calls go to the one shared SmartBrowser, so every proxy instance drives the same
     // window.
     SmartBrowser.Singleton().init(icon,title, baseURL);
    }

    /**
     Sets the size on a <code>SmartBrowser</code>
     @param size a dimension object
     */
  public void setSize(Dimension size)
    {
     SmartBrowser.Singleton().setSize(size);
    }

  /**
     Sets the location on a <code>SmartBrowser</code>
     @param point a point object
     */
  public void setLocation(Point point)
    {
     SmartBrowser.Singleton().setLocation(point);
    }

/**
  Set the user selected url to the editor pane,using the exceptions to show
  eventually a useful message to the user. 
 If the SmartBrowser window is not visible, it is centered and shown. Otherwise
 the already used window is called to the front.
  @param url the given URL
*/ 
  public void setPage(URL url) 
    {
      // Page is loaded before showing, so a first show displays it immediately; init must already
      // have run or the panel is missing.
      SmartBrowser.Singleton().setPage(url);
      if (!SmartBrowser.Singleton().isVisible())
         { 
	  // Centred only when first made visible; a window the user moved keeps its position on later
	  // calls.
	  Centerer.centerOnScreen(SmartBrowser.Singleton());
          SmartBrowser.Singleton().setVisible(true);
         }
       else
         {
          // use window in front
          SmartBrowser.Singleton().toFront(); 
         }
    }
 /**
   Set the user selected url to the editor pane, but it does not change the state of
  the SmartBrowser window.
  The page is only shown modal.
  @param modalDialog is used to control the modal behavior
  @param url the given URL
 */
  public void setPage(JDialog modalDialog, URL url)
    {
     // The modal dialog blocks until closed, and the shared window's page and visibility are left
     // alone.
     SmartBrowser.Singleton().setPage(modalDialog, url);
    }
}
