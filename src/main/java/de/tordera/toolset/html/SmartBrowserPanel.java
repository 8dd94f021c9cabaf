package de.tordera.toolset.html;

import de.tordera.toolset.swing.util.ToolTipper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 The browser panel consists of an editor and a toolbar. 
 The toolbar consists of the following button:
 <list>
 <li>Back    [ <img src="images/back.gif"/>    ] (the navigation history back);
 <li>Forward [ <img src="images/forward.gif"/> ] (the navigation history forward);
 <li>home    [ <img src="images/home.gif"/>    ] (to keep in mind where you started)
 <p>
 <li>print   [ <img src="images/print.gif"/>   ] (print the current document on screen)
 </list>
*/ 

public class SmartBrowserPanel extends JPanel implements Printable
{
 /**
  * Home page; links resolving to this URL reset the history rather than being appended.
  */
 URL baseURL = null;

 JToolBar toolBar = null;

 JButton backButton = null;
 JButton forwardButton = null;
 JButton homeButton = null;
 JButton printButton = null;
 JEditorPane editorPane = null;

 /**
  * Visited URLs excluding the home page; historyPoint indexes the one shown, -1 meaning home.
  */
 Vector history = new Vector();
 int historyPoint = -1;

public SmartBrowserPanel(URL baseURL)
    {
     this.baseURL = baseURL; 
     createLayout();
     // Starts at the home page with an empty history and both navigation buttons disabled; needs
     // the buttons from createLayout, so the order matters.
     homeAction();
    }

 // layout components
  private void createLayout()
    {
     
     setLayout(new BorderLayout());

     // toolbar
     toolBar = new JToolBar(); 
     toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

     backButton = new JButton();
     backButton.setIcon(new ImageIcon(this.getClass().getResource("images/back.gif")));
     backButton.setToolTipText(ToolTipper.formatCommandToolTip("Back"));
     // action 
     backButton.addActionListener(new ActionListener()
         {
          public void actionPerformed(ActionEvent ev)
             {
	       backAction();
	     }
         }); 
     toolBar.add(backButton); 

     forwardButton = new JButton();
     forwardButton.setIcon(new ImageIcon(this.getClass().getResource("images/forward.gif")));
     forwardButton.setToolTipText(ToolTipper.formatCommandToolTip("Forward"));
     // action 
     forwardButton.addActionListener(new ActionListener()
         {
          public void actionPerformed(ActionEvent ev)
             {
	       forwardAction();
	     }
         });
     toolBar.add(forwardButton);

     homeButton = new JButton();
     homeButton.setIcon(new ImageIcon(this.getClass().getResource("images/home.gif")));
     homeButton.setToolTipText(ToolTipper.formatCommandToolTip("Home"));
     // action 
     homeButton.addActionListener(new ActionListener()
         {
          public void actionPerformed(ActionEvent ev)
             {
	       homeAction();
	     }
         }); 
     toolBar.add(homeButton);

     toolBar.add(new JSeparator());

     printButton = new JButton();
     printButton.setIcon(new ImageIcon(this.getClass().getResource("images/print.gif")));
     printButton.setToolTipText(ToolTipper.formatCommandToolTip("Print Page"));
     // action 
     printButton.addActionListener(new ActionListener()
         {
          public void actionPerformed(ActionEvent ev)
             {
	       printAction();
	     }
         }); 
     toolBar.add(printButton);
     add(toolBar, BorderLayout.NORTH);

     // jeditor
     editorPane = new JEditorPane();
     editorPane.setPreferredSize(new Dimension(500,500));
     editorPane.setMinimumSize(new Dimension(500,500));
     editorPane.setEditable(false);
     editorPane.addHyperlinkListener(new HyperlinkListener()
         {
           public void hyperlinkUpdate(HyperlinkEvent hle)
               {
		// Only clicks are handled; ENTERED and EXITED hover events are ignored, and so is a link
		// that cannot be resolved (no URL).
		if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED && hle.getURL() != null)
                    {   
		     URL url = hle.getURL();
                     // A link to the base URL clears the history instead of adding an entry.
                     if (!url.equals(baseURL))
                         {
                          // The pages after the shown one are dropped, as after going back and
                          // clicking a link they are no longer ahead.
                          history.setSize(historyPoint + 1);
                          // mark the actual position in the history
                          historyPoint = history.size();
                          history.addElement(url);
                          setPage(url);
                         
			 // we can only set the back button enabled
			 forwardButton.setEnabled(false);
			 // Enabled once there is an earlier entry; e.g. the first click gives historyPoint 0
			 // and Back stays disabled.
			 backButton.setEnabled(historyPoint>0);
                        }
                    else
                        {
                         // a reset to the base page
                         homeAction();
                        } 
		   }
              }
           });  
     add(new JScrollPane(editorPane), BorderLayout.CENTER);     
   }

/** 
  action for the back button
*/
private void backAction()
   {
     // Relies on the Back button being enabled only when historyPoint is above 0; an extra call
     // would index -1 and throw.
     historyPoint--;
     setPage((URL)history.elementAt(historyPoint));

    backButton.setEnabled(historyPoint>0);
    // Forward stays enabled while entries exist past the current one; e.g. size 3 and point 1
    // enables it.
    forwardButton.setEnabled(historyPoint<history.size()-1);
   }
   
/** 
  action for the forward button
*/
private void forwardAction()
   {
     // Relies on Forward being enabled only while historyPoint is below size-1.
     historyPoint++;
     setPage((URL)history.elementAt(historyPoint));

     forwardButton.setEnabled(historyPoint<history.size()-1);
     backButton.setEnabled(historyPoint>0);
   }

/** 
  action for the home button
*/
private void homeAction()
   {
     // Home is not itself stored, so history is empty and -1 marks being at home.
     historyPoint = -1;
     history.clear();
     setPage(baseURL);

     forwardButton.setEnabled(false);
     backButton.setEnabled(false);
   }

/**
  print the page in the editor pane
*/
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException
            {
             // Everything is printed on a single page; page indices 1 and up end the job.
             if (page >= 1)
                {
                 return Printable.NO_SUCH_PAGE;
                }
             
             Graphics2D g2 = (Graphics2D)g;

             g2.translate(pf.getImageableX(), pf.getImageableY());
             Dimension d = editorPane.getSize(); 
	     // Scales the editor's current on-screen size to fill the printable area on both axes, so
	     // the aspect ratio may change. A zero width or height before the pane is laid out gives
	     // an infinite scale.
	     double sx = pf.getImageableWidth() / d.width; 
	     double sy = pf.getImageableHeight() / d.height; 
             g2.scale(sx, sy);

             editorPane.paint(g2);
             return Printable.PAGE_EXISTS;
            }

private void printAction()
    {
     PrinterJob pj = PrinterJob.getPrinterJob();
     // The page format chosen in the page dialog is used; cancelling it returns the default format
     // unchanged.
     pj.setPrintable(this, pj.pageDialog(pj.defaultPage()));
     if (pj.printDialog())
        {
         try
            {
	      pj.print();
             }
          catch (Exception ex)
             {
              ex.printStackTrace();
             }
        }
   }

/**
   Navigates to the given page, depending if you want to remember this
   in the history or not.
 */
public void setPage(URL url, boolean remember)
    {
     // With remember false the page is shown without changing history or buttons.
     if (remember)
        {
	 // mark the actual position in the history
	 historyPoint = history.size();
	 history.addElement(url);

	 // we can only set the back button enabled
	 forwardButton.setEnabled(false);
	 backButton.setEnabled(historyPoint>0);

       }
      setPage(url);
    }

/**
  Set the user selected url to the editor pane,using the exceptions to show
  eventually a useful message to the user
  @param url the given URL
*/ 
public void setPage(URL url) 
    {
     try
        {
          editorPane.setPage(url);
        }
    catch(Exception e)
        {
         // Load errors are shown to the user, and the previous document stays in the pane.
         JOptionPane.showMessageDialog(null,"Sorry, unable to show Page. Exception="+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
     }
}
