package de.tordera.toolset.html;

import java.net.URL;

import javax.swing.JDialog;

/**
  This <code>HelpSystem</code> shows the html documents using an external browser, such as
  for example Netscape Navigator or Microsoft Internet Explorer depending on the given properties.
  The external browser is configured using the system property, such as 
  <code>-Diit.externalbrowser.executable=c:\Programme\Internet Explorer\IEXPLORE.EXE</code>.
 */
public class ExternalBrowserProxy extends BrowserProxy
{
 /**
  * Name of the system property that must hold the browser executable path; read once in the
  * constructor.
  */
 static final String PROP_EXE = "iit.externalbrowser.executable";

 String command = null;

/**
 Initializes the external Browser
 */

 public ExternalBrowserProxy()
    {
	// A missing property is fatal: the whole JVM exits with status -1, so constructing this proxy
	// must happen only where ending the program is acceptable.
	command = System.getProperty(PROP_EXE);
     if (command == null)
       {
	 System.err.println("ExternalBrowserProxy, Property '"+PROP_EXE+"' not defined!");
	 System.err.println("use -D"+PROP_EXE+"=<browser-exe-with-path> in your command line!");
	 System.exit(-1);
       }
    }
/**
   Simple navigate to a pageon  a <code>SmartBrowser</code> or in an external Browser
   @param page the given page as URL
  */
 public void setPage(URL page)
    {
     try
       {
	 // The executable and the URL go as two arguments, so a path with spaces stays whole.
	 Runtime.getRuntime().exec(new String[] {command, String.valueOf(page)});
       }
     catch (Exception e)
       {
	 // Launch failures are only logged to stderr; the caller gets no signal that nothing opened.
	 System.err.println("ExternalBrowserProxy, Exception occurred during external browser activation: "+e.getMessage());
       }	 
    }

/**
   Navigate modal to a pageon  a <code>SmartBrowser</code> or in an external Browser
   @param modalDialog is used to control the modal behavior
   @param page the given page as URL
 */
  public void setPage(JDialog modalDialog, URL page)
    {
     // we just switch to the external browser 
     setPage(page);
    }
}
