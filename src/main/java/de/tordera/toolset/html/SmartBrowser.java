package de.tordera.toolset.html;

import java.awt.BorderLayout;
import java.awt.Image;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
  This <code>JFrame</code> implements the functionality of a JEditorPane with navigation 
  capability. It only shows the html documents beginning from a base URl. The user can always
  navigate back to the base URL (home) using the toolbar buttons or return to a given URL using
  forward and backward buttons. The toolbar is created using the icons located in 
  the <code>images</code> sub directory.
*/

public class SmartBrowser extends JFrame
{
 /**
  * Lazily created on first call to Singleton(); the check is not synchronized, so calls are
  * expected on one thread, such as the event thread.
  */
 private static SmartBrowser  Instance = null;

 URL baseURL = null;
 SmartBrowserPanel browserPanel = null;

 private SmartBrowser()
    {
    }

/**
  Create the singleton SmartBrowser.
 */

 public static SmartBrowser Singleton()
    {
     if (Instance == null)
       Instance = new SmartBrowser();
     return Instance;
    }

/**
  Initialize the SmartBrowser.
  @param icon the used image
  @param title the title for the JFrame
  @param baseURL the base URL
 */
  public void init(Image icon, String title, URL baseURL)
    {
     // init must run before any setPage call, because browserPanel is only created in createLayout
     // and stays null until then.
     setIconImage(icon);
     setTitle(title);
     this.baseURL = baseURL;

     // Calling init a second time adds another panel to the content pane and replaces
     // browserPanel.
     createLayout(); 
     pack(); 
   }

/**
  Initialize the components on the SmartBrowser.
 */

private void createLayout()
    {
     getContentPane().setLayout(new BorderLayout());

     // jeditor
     browserPanel = new SmartBrowserPanel(baseURL);
     getContentPane().add(browserPanel, BorderLayout.CENTER);     
    }

/**
  Set the users selected page in the editor pane, but does not add it
  to the history
  @param url the given page
 */
 public void setPage(URL url)
    {
     // Goes straight to the panel's editor without touching the history, so Back and Forward are
     // unaffected.
     browserPanel.setPage(url);
    }

/**
   Set the users selected page in the editor  pane but it does not change the state of
  the SmartBrowser window. <br>The user can use the  tool buttons to switch, for example, 
  back to the home.
  The page is only shown modal.
  @param modalDialog is used to control the modal behavior
  @param url the given page
 */
 public void setPage(JDialog modalDialog, URL url)
    {
     // A fresh panel and dialog per call, so the main window's page and history stay unchanged;
     // true makes the dialog modal over modalDialog.
     JDialog dialog = new JDialog(modalDialog,this.getTitle(),true);
     dialog.getContentPane().setLayout(new BorderLayout());
     SmartBrowserPanel bp = new SmartBrowserPanel(baseURL);
     // Passing true records the page as the first history entry, so Back in the dialog starts
     // disabled.
     bp.setPage(url,true);
     dialog.getContentPane().add(bp,BorderLayout.CENTER);
     dialog.pack();
     // Size is taken from the main window after pack, so the dialog matches whatever size setSize
     // gave the frame.
     dialog.setSize(getSize());
     dialog.setLocationRelativeTo(modalDialog);
     // show blocks on a modal dialog until it is closed, so dispose runs only after the user
     // leaves it.
     dialog.show();
     dialog.dispose();
    }
}
