package de.tordera.toolset.html;

import de.tordera.toolset.prop.StructuredProperties;
import de.tordera.toolset.swing.util.ToolTipper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
  <code>SmartIndex</code> creates a <code>JDialog</code> with a  textfield and
  a <code>JList</code> for searching keywords in a property set. The property set has the following form

 <pre>
 [smartindex]
 key=index
 url="/indexpage.html"
 </pre>

 <p>
 The resource is calculated using <code>this.getClass().getResource()</code>.
 You can use <a href="file:/tmp/bar.html">absolute</a> paths or relative addressing.
*/  

public class SmartIndex extends JDialog
{
 /**
  * Section name in the properties; each element of it supplies a key and a url entry.
  */
 private static final String PREFIX = "smartindex";
 private static final String INDEXKEY = "key";
 private static final String INDEXURL = "url";

 StructuredProperties props = null;

 Vector indexList = new Vector();

 JTextField  searchTopic = null;
 TitledBorder searchTopicBorder = null; 

 JList topicList = null; 
 TitledBorder topicListBorder = null; 

 JButton displayButton = null;
 JButton cancelButton = null;

 BrowserProxy browserProxy = null;

/**
    Constructs the SmartIndex object with the default Browser Proxy
    @param owner handle to the owner
    @param title the title of this dialog
    @param props the given properties
 */
public  SmartIndex(Frame owner, String title, StructuredProperties props)
    {
     // The dialog is modal, so showing it blocks the caller until it is hidden.
     super(owner, title,true /* modal */);

     this.props = props;
     createLayout();
     loadIndex();

     pack();
     // at first position
     setLocationRelativeTo(owner);
    }
 /**
    Constructs the SmartIndex object with the given Browser Proxy
    @param owner handle to the owner
    @param title the title of this dialog
    @param props the given properties
    @param browserProxy the browser proxy, used for external or smart browser
 */

public  SmartIndex(Frame owner, String title, StructuredProperties props, BrowserProxy browserProxy)
    {
     this(owner, title, props);
     // Assigned after the delegating constructor finishes; a null proxy makes displayAction fall
     // back to the SmartBrowser singleton.
     this.browserProxy = browserProxy;
    }
/**
 Layout the dialog
 */               
private void createLayout()
    {
     addWindowListener(new WindowAdapter()
        {
         public void windowClosing(WindowEvent we)
            {
	     // Closing only hides the dialog, so it can be shown again with its current search text
	     // and list.
	     cancelAction();
            }
        });

     // layout
     getContentPane().setLayout(new BorderLayout()); 

     // name area
     JPanel nameArea = new JPanel();
     searchTopicBorder = new TitledBorder("Search Item:");
     nameArea.setBorder(searchTopicBorder);  
     nameArea.setLayout(new FlowLayout());

     // Topic
     searchTopic = new JTextField();
     searchTopic.setToolTipText(ToolTipper.formatCommandToolTip("Enter your Search Item"));
     searchTopic.setPreferredSize(new Dimension(300,21));

     // Reacting to caret moves refilters on every edit, and also on plain cursor movement.
     searchTopic.addCaretListener(new CaretListener()
       { 
        public void caretUpdate(CaretEvent ce)
          { 
	   searchTopicAction();
	  }
       });                 

     nameArea.add(searchTopic);
     getContentPane().add(nameArea,BorderLayout.NORTH); 

     // list area
     JPanel listArea = new JPanel();
     listArea.setLayout(new BorderLayout());
     listArea.setPreferredSize(new Dimension(210,230));  

     topicListBorder = new TitledBorder("Keywords found:");
     listArea.setBorder(topicListBorder);  

     topicList = new JList();  
     topicList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
     topicList.addListSelectionListener(new ListSelectionListener()
         {
          public void valueChanged(ListSelectionEvent lse)
             {
              topicListAction(lse);
             }
          });

     // default action
     topicList.addKeyListener(new KeyAdapter()
         {
	  public void keyPressed(KeyEvent ev)
            { 
	     if (ev.getKeyCode() == KeyEvent.VK_ENTER)
                 {
                   displayAction();
                 }
            }
          });        

     // mouse action, double click
     topicList.addMouseListener(new MouseAdapter()
	{
	 public void mouseClicked(MouseEvent ev) 
	     {
	      if (ev.getClickCount() >= 2)
		 {
		  displayAction();
		 }
             }
         });        

     listArea.add(new JScrollPane(topicList),BorderLayout.CENTER);
     getContentPane().add(listArea,BorderLayout.CENTER);

     // button area, south
     Container buttonArea = new JPanel();
     buttonArea.setLayout(new FlowLayout()); 

     displayButton = new JButton();
     this.getRootPane().setDefaultButton(displayButton);
     displayButton.setSelected(true);
     // Starts disabled and is re-disabled on each refilter, so Display is only usable after a
     // selection is made.
     displayButton.setEnabled(false); 
     displayButton.setDefaultCapable(true);
     displayButton.setText("Display");
     displayButton.addActionListener(new ActionListener()
         {
          public void actionPerformed(ActionEvent ev)
             {
	       displayAction();
	     }
         }); 
     buttonArea.add(displayButton); 

     cancelButton = new JButton();
     cancelButton.setDefaultCapable(false);
     cancelButton.setText("Close");
     cancelButton.addActionListener(new ActionListener()
         {
          public void actionPerformed(ActionEvent ev)
             {
	       cancelAction();
	     }
         }); 
     buttonArea.add(cancelButton); 

     getContentPane().add(buttonArea,BorderLayout.SOUTH);   
    }

final void cancelAction()
    {
     setVisible(false);
    }

private void searchTopicAction()
    {
     // Lower-casing both sides makes the prefix match case-insensitive.
     createView(searchTopic.getText().toLowerCase());
    }
    
private void topicListAction(ListSelectionEvent e)
    { 
     // Ignores the intermediate events of a drag selection and handles only the final state.
     if (e.getValueIsAdjusting() == true)
        return;

     // if some selected
     displayButton.setEnabled(!topicList.isSelectionEmpty());
   }

final void displayAction()
   {
    int index = topicList.getSelectedIndex();
    // -1 means nothing is selected; Enter or a double click on an empty selection does nothing.
    if (index != -1)
        {
         // get object 
         SmartIndexNode act = (SmartIndexNode)((DefaultListModel)topicList.getModel()).elementAt(index); 
         if (browserProxy != null)
            browserProxy.setPage(this,getClass().getResource(act.getValue()));
         else
            SmartBrowser.Singleton().setPage(this, getClass().getResource(act.getValue()));
        }
   }

private void loadIndex()
   {
    String[] sectionTags = props.getSectionElements(PREFIX);
    for (int i=0;i<sectionTags.length;i++)
        {
         // One node per section element; a missing key or url gives whatever getValue returns, and
         // a null key would fail when filtering.
         indexList.addElement(new SmartIndexNode(props.getValue(PREFIX,sectionTags[i],INDEXKEY),
					      props.getValue(PREFIX,sectionTags[i],INDEXURL)));
        }
    // null shows every entry.
    createView(null);
   }

/**
 Create the indexlist with all elements whose key starts with the search item
*/   

private void createView(String searchItem)
   {
    DefaultListModel model = new DefaultListModel();

    Vector searchRes = new Vector();
    SmartIndexNode act = null;
    for (int i=0; i< indexList.size(); i++)
      {
       act = (SmartIndexNode)indexList.elementAt(i);
       // Null or empty search shows every entry; otherwise a key matches when it starts with the
       // lower-cased search text.
       if ((searchItem == null) || (searchItem.equals("")) || (act.getKey().toLowerCase().startsWith(searchItem)))
           {
            searchRes.addElement(act);
           }
      }
    // now create a sorted list
    if (searchRes.size() > 0)
    {
    SmartIndexNode[] array = new SmartIndexNode[searchRes.size()];
    searchRes.copyInto(array);
    // Sorting relies on SmartIndexNode being Comparable, otherwise it throws ClassCastException.
    Arrays.sort(array);

    // the final display
    for (int i=0;i<array.length;i++)
        {
          model.addElement(array[i]);
        }
     }
    // Replacing the model drops the selection, so Display is disabled to match.
    displayButton.setEnabled(false);
    topicList.setModel(model);
   }
}
