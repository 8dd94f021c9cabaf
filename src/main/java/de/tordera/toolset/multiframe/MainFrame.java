/*
 * Builds the application's top window, a full-width strip 80 pixels tall at the screen's top,
 * whose menus, optional tool bar, status label, help actions and browser proxy are all configured
 * from structured properties under the "mainframe" prefix. The constructor runs its steps in a
 * fixed order: icon, title and browser proxy first, then the optional navigator, then the system
 * actions, then the layout. The layout must come after the actions because the system menus add
 * the Action objects created before. Tool bar buttons and custom menu items carry a resource name
 * as their action command, which actionPerformed looks up in the ResourceFactory to show or
 * execute. Resource events keep a radio-style list of open frames in the window menu and in
 * activeResources, and newly shown frames are cascaded from initLocation.
 */
package de.tordera.toolset.multiframe;

import de.tordera.toolset.html.BrowserProxy;
import de.tordera.toolset.multiframe.event.ResourceEvent;
import de.tordera.toolset.multiframe.event.ResourceListener;
import de.tordera.toolset.prop.StructuredProperties;
import de.tordera.toolset.swing.frame.PosSizeRememberJFrame;
import de.tordera.toolset.swing.util.ObjectActionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Acts as the listener for its own tool bar buttons and custom menu items (ActionListener), and
 * for events of the resources it registers with (ResourceListener). A required property that is
 * missing, or a configured class or file that fails to load, ends the whole process with exit
 * status -1 instead of throwing.
 */
public class MainFrame extends PosSizeRememberJFrame
  implements ActionListener, ResourceListener {
  /**
   * Key parts are joined with "." to form property names, and every name read here starts with
   * PROP_PREFIX, e.g. "mainframe" + "." + "title" gives "mainframe.title".
   */
  public static final String PROP_PREFIX = "mainframe";
  public static final String PROP_ICON = "icon";
  public static final String PROP_TITLE = "title";
  public static final String PROP_BROWSERPROXY = "browserproxy";
  public static final String PROP_SEPARATOR = "separator";
  public static final String PROP_TOOLBAR = "toolbar";
  public static final String PROP_TOOLBAR_LABEL = "label";
  public static final String PROP_TOOLBAR_RESOURCE = "resource";
  public static final String PROP_TOOLBAR_ICON = "icon";
  public static final String PROP_CUSTOMMENU = "custommenu";
  public static final String PROP_CUSTOMMENU_ITEM = "item";
  public static final String PROP_CUSTOMMENU_LABEL = "label";
  public static final String PROP_CUSTOMMENU_RESOURCE = "resource";
  public static final String PROP_CUSTOMMENU_TITLE = "title";
  public static final String PROP_SYSTEMMENU = "systemmenu";
  public static final String PROP_SYSTEMMENU_WINDOW = "window";
  public static final String PROP_SYSTEMMENU_HELP = "help";
  public static final String PROP_SYSTEMMENU_LABEL = "label";
  public static final String PROP_SYSTEMMENU_ITEM = "item";
  public static final String PROP_SYSTEMMENU_URL = "url";
  public static final String PROP_SYSTEMMENU_FILE = "file";
  public static final String PROP_SYSTEMMENU_CLASS = "class";
  public static final String PROP_SYSTEMMENU_WINDOW_CASCADE = "cascade";
  public static final String PROP_SYSTEMMENU_WINDOW_ARRANGE = "arrange";
  public static final String PROP_SYSTEMMENU_HELP_CONTENT = "content";
  public static final String PROP_SYSTEMMENU_HELP_KEYBOARD = "keyboard";
  public static final String PROP_SYSTEMMENU_HELP_HELP = "help";
  public static final String PROP_SYSTEMMENU_HELP_INDEX = "index";
  public static final String PROP_SYSTEMMENU_HELP_ABOUT = "about";
  /**
   * Pixel offset, right and down, between successive automatically placed frames in
   * getNextLocation.
   */
  final static int X_GAP = 30;
  final static int Y_GAP = 30;
  /**
   * Set as the last step of the constructor, so it holds the most recently constructed MainFrame
   * and stays null until one exists.
   */
  static MainFrame instance = null;

  StructuredProperties prop = null;
  NavigatorFrame navigator = null;
  JMenuBar menuBar = null;
  JMenu windowMenu = null;
  JMenu helpMenu = null;
  JMenuItem windowCascadeMenuItem = null;
  JMenuItem windowArrangeMenuItem = null;
  JCheckBoxMenuItem navigatorMenuItem = null;
  JMenuItem helpContentMenuItem = null;
  JMenuItem helpKeyboardMenuItem = null;
  JMenuItem helpHelpMenuItem = null;
  JMenuItem helpIndexMenuItem = null;
  JMenuItem aboutMenuItem = null;
  JLabel statusLabel = null;
  Action windowCascadeAction = null;
  Action windowArrangeAction = null;
  Action helpContentAction = null;
  Action helpKeyboardAction = null;
  Action helpHelpAction = null;
  Action helpIndexAction = null;
  Action aboutAction = null;
  ButtonGroup windowButtonGroup = null;
  BrowserProxy browserProxy = null;
  URL baseURL = null;
  URL keyboardURL = null;
  URL helpURL = null;
  StructuredProperties indexFile = null;
  Class aboutClass = null;
  ResourceFactory resourceFactory = null;
  /**
   * GUI resources currently listed in the window menu. performResourceAction adds to it,
   * removeResource takes from it, and moveOpenFrames walks it.
   */
  Vector activeResources = new Vector();
  Dimension screenSize = null;
  /**
   * Top-left point for the first automatically placed frame. It starts just below the main frame
   * and is shifted right by the navigator's width while the navigator is shown.
   */
  Point initLocation = null;
  /**
   * Last position handed out by getNextLocation. Null means the next placement restarts at
   * initLocation.
   */
  Point lastLocation = null;
  boolean navMoveAllowed = false;
  /**
   * When false, no status label is built and setStatus does nothing.
   */
  boolean withLabel = true;

  /**
   * Constructor.
   */
  public MainFrame(final StructuredProperties prop,
                   final ResourceFactory resourceFactory,
                   final NavigatorFrame navigator) {
    // Delegates with the status label enabled.
    this(prop, resourceFactory, navigator, true);
  }

  /**
   * Constructor.
   */
  public MainFrame(final StructuredProperties prop,
                   final ResourceFactory resourceFactory,
                   final NavigatorFrame navigator,
                   final boolean withLabel) {
    super();
    // init global variables
    this.prop = prop;
    this.resourceFactory = resourceFactory;
    this.navigator = navigator;
    this.withLabel = withLabel;
    // init main frame
    this.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Spans the whole screen width at 80 pixels height, at the origin. On a 1920x1080 screen the
    // frame becomes 1920x80 at (0,0).
    this.setSize(new Dimension(this.screenSize.width, 80));
    this.setLocation(new Point(0, 0));
    // Point just under the main frame. With the values above it is (0,80).
    this.initLocation = new Point(this.getLocation().x,
                                  this.getLocation().y +
                                  this.getSize().height);
    // Must run first: the browser proxy created there reads the icon image and title that this
    // same method sets just before.
    createIconAndTitle();
    // Without a navigator, initLocation stays at the main frame's lower-left corner and the window
    // menu gets no navigator toggle.
    if (this.navigator != null)
      createNavigator();
    // Actions must exist before createLayout, because createSystemMenus adds these Action objects
    // to the menus.
    createActions();
    createLayout();
    this.addWindowListener(new MainFrameIconifyListener(this));
    this.addComponentListener(new MainFrameMoveListener(this));
    // The frame is published as the instance only after it is fully built.
    MainFrame.instance = this;
  }

  /**
   * Create the main icon and title, load it from structured properties.
   */
  private void createIconAndTitle() {
    String value = null;
    // The icon path is resolved as a classpath resource relative to this class.
    if ((value = (String)this.prop.getBaseProperties().get(PROP_PREFIX+"."+
                                                           PROP_ICON)) != null) {
      ImageIcon icon = new ImageIcon(getClass().getResource(value));
      this.setIconImage(icon.getImage());
    }
    if ((value = (String)this.prop.getBaseProperties().get(PROP_PREFIX+"."+
                                                           PROP_TITLE)) != null)
      this.setTitle(value);
    // The browser proxy is only built when the help content item has a url. Otherwise browserProxy
    // stays null and getBrowserProxy returns null.
    if ((value = this.prop.getValue(PROP_PREFIX+"."+PROP_SYSTEMMENU+"."+
                                    PROP_SYSTEMMENU_HELP+"."+PROP_SYSTEMMENU_ITEM,
                                    PROP_SYSTEMMENU_HELP_CONTENT,
                                    PROP_SYSTEMMENU_URL)) != null) {
      this.baseURL = getClass().getResource(value);
      String className = (String)this.prop.getBaseProperties().get(PROP_PREFIX+"."+
                                                                   PROP_BROWSERPROXY);
      // A help content url without a proxy class name is treated as fatal.
      if (className == null) {
        System.err.println("Missing property: "+PROP_PREFIX+"."+
                           PROP_BROWSERPROXY);
        System.exit(-1);
      }
      try {
        // Reflective no-argument construction. The cast is inside the try, so a missing class, a
        // failed instantiation and a class that is not a BrowserProxy all end the process.
        this.browserProxy = (BrowserProxy)Class.forName(className).newInstance();
      } catch (Exception ex) {
        System.err.println("MainFrame, error during class load ("+
                           PROP_PREFIX+"."+PROP_BROWSERPROXY+"): "+ex.getMessage());
        System.exit(-1);
      }
      // Titled "Online-Documentation: " plus the frame title. This relies on setTitle having run
      // above.
      this.browserProxy.init(getIconImage(),
                             "Online-Documentation: "+getTitle(),
                             this.baseURL);
      // Fixed 1000x800 size, placed at the main frame's location, which is (0,0) at this point.
      this.browserProxy.setSize(new Dimension(1000, 800));
      this.browserProxy.setLocation(getLocation());
    }
  }

  /**
   * Create the navigation frame.
   */
  private void createNavigator() {
    // The navigator is 250 wide and fills the height left below the main frame, minus 70. On a
    // 1080-pixel screen that is 1080 - 80 - 70 = 930.
    this.navigator.setSize(new Dimension(250,
                                         this.screenSize.height -
                                         this.getSize().height - 70));
    this.navigator.setLocation(this.initLocation);
    this.navigator.setVisible(true);
    // Moves the cascade origin past the navigator. With a 250-wide navigator, initLocation goes
    // from (0,80) to (250,80), so new frames open beside it.
    this.initLocation.x += this.navigator.getSize().width;
    this.navigator.addComponentListener(new NavigatorMoveListener(this));
    this.navigator.addWindowListener(new NavigatorWindowListener(this));
  }

  /**
   * Create all actions, load from structured properties.
   */
  private void createActions() {
    // Only the window and help sections create actions. Each non-separator item needs a label,
    // otherwise the process exits. An item with an unrecognised name passes the label check but
    // gets no action.
    String elements[] = null, labels[] = null;
    if ((elements = this.prop.getSectionElements(PROP_PREFIX+"."+
                                                 PROP_SYSTEMMENU)) != null) {
      for (int i = 0; i < elements.length; i++) {
        if (elements[i].equals(PROP_SYSTEMMENU_WINDOW)) {
          if ((labels = this.prop.getSectionElements(PROP_PREFIX+"."+
                                                     PROP_SYSTEMMENU+"."+
                                                     elements[i]+"."+
                                                     PROP_SYSTEMMENU_ITEM)) != null) {
            for (int k = 0; k < labels.length; k++) {
              // Separator entries are skipped here regardless of case, because they carry no
              // label.
              if (labels[k].toLowerCase().equals("separator"))
                continue;
              String label = this.prop.getValue(PROP_PREFIX+"."+
                                               PROP_SYSTEMMENU+"."+
                                               elements[i]+"."+
                                               PROP_SYSTEMMENU_ITEM,
                                               labels[k],
                                               PROP_SYSTEMMENU_LABEL);
              if (label == null) {
                System.err.println("Missing property: "+PROP_PREFIX+"."+
                                   PROP_SYSTEMMENU+"."+
                                   elements[i]+"."+PROP_SYSTEMMENU_ITEM+"."+
                                   labels[k]+"."+PROP_SYSTEMMENU_LABEL);
                System.exit(-1);
              }
              // Fields of items not configured stay null.
              if (labels[k].equals(PROP_SYSTEMMENU_WINDOW_CASCADE))
                this.windowCascadeAction = new WindowCascadeAction(this, label);
              else if (labels[k].equals(PROP_SYSTEMMENU_WINDOW_ARRANGE))
                this.windowArrangeAction = new WindowArrangeAction(this, label);
            }
          }
        } else if (elements[i].equals(PROP_SYSTEMMENU_HELP)) {
          if ((labels = this.prop.getSectionElements(PROP_PREFIX+"."+
                                                     PROP_SYSTEMMENU+"."+
                                                     elements[i]+"."+
                                                     PROP_SYSTEMMENU_ITEM)) != null) {
            for (int k = 0; k < labels.length; k++) {
              if (labels[k].toLowerCase().equals("separator"))
                continue;
              String label = this.prop.getValue(PROP_PREFIX+"."+
                                               PROP_SYSTEMMENU+"."+
                                               elements[i]+"."+
                                               PROP_SYSTEMMENU_ITEM,
                                               labels[k],
                                               PROP_SYSTEMMENU_LABEL);
              if (label == null) {
                System.err.println("Missing property: "+PROP_PREFIX+"."+
                                   PROP_SYSTEMMENU+"."+
                                   elements[i]+"."+PROP_SYSTEMMENU_ITEM+"."+
                                   labels[k]+"."+PROP_SYSTEMMENU_LABEL);
                System.exit(-1);
              }
              if (labels[k].equals(PROP_SYSTEMMENU_HELP_CONTENT))
                this.helpContentAction = new HelpContentAction(this, label);
              else if (labels[k].equals(PROP_SYSTEMMENU_HELP_KEYBOARD)) {
                // The keyboard item also needs a url, which is resolved on the classpath into
                // keyboardURL.
                String value = this.prop.getValue(PROP_PREFIX+"."+
                                                  PROP_SYSTEMMENU+"."+
                                                  elements[i]+"."+
                                                  PROP_SYSTEMMENU_ITEM,
                                                  labels[k],
                                                  PROP_SYSTEMMENU_URL);
                if (value == null) {
                  System.err.println("Missing property: "+PROP_PREFIX+"."+
                                     PROP_SYSTEMMENU+"."+
                                     elements[i]+"."+PROP_SYSTEMMENU_ITEM+"."+
                                     labels[k]+"."+PROP_SYSTEMMENU_URL);
                  System.exit(-1);
                }
                this.keyboardURL = getClass().getResource(value);
                this.helpKeyboardAction = new HelpKeyboardAction(this, label);
              } else if (labels[k].equals(PROP_SYSTEMMENU_HELP_HELP)) {
                // The help item also needs a url, which is resolved into helpURL.
                String value = this.prop.getValue(PROP_PREFIX+"."+
                                                  PROP_SYSTEMMENU+"."+
                                                  elements[i]+"."+
                                                  PROP_SYSTEMMENU_ITEM,
                                                  labels[k],
                                                  PROP_SYSTEMMENU_URL);
                if (value == null) {
                  System.err.println("Missing property: "+PROP_PREFIX+"."+
                                     PROP_SYSTEMMENU+"."+
                                     elements[i]+"."+PROP_SYSTEMMENU_ITEM+"."+
                                     labels[k]+"."+PROP_SYSTEMMENU_URL);
                  System.exit(-1);
                }
                this.helpURL = getClass().getResource(value);
                this.helpHelpAction = new HelpHelpAction(this, label);
              } else if (labels[k].equals(PROP_SYSTEMMENU_HELP_INDEX)) {
                // The index item needs a file, which is read as a java.util.Properties resource
                // and wrapped as indexFile.
                String value = this.prop.getValue(PROP_PREFIX+"."+
                                                  PROP_SYSTEMMENU+"."+
                                                  elements[i]+"."+
                                                  PROP_SYSTEMMENU_ITEM,
                                                  labels[k],
                                                  PROP_SYSTEMMENU_FILE);
                if (value == null) {
                  System.err.println("Missing property: "+PROP_PREFIX+"."+
                                     PROP_SYSTEMMENU+"."+
                                     elements[i]+"."+PROP_SYSTEMMENU_ITEM+"."+
                                     labels[k]+"."+PROP_SYSTEMMENU_FILE);
                  System.exit(-1);
                }
                try {
                  // If the resource is absent, the stream is null and Properties.load throws. The
                  // catch turns that into an exit as well.
                  InputStream stream = getClass().getResourceAsStream(value);
                  Properties prop = new Properties();
                  prop.load(stream);
                  stream.close();
                  this.indexFile = new StructuredProperties(prop);
                } catch (Exception ex) {
                  System.err.println("Error loading index file: "+ex.getMessage());
                  System.exit(-1);
                }
                this.helpIndexAction = new HelpIndexAction(this, label);
              } else if (labels[k].equals(PROP_SYSTEMMENU_HELP_ABOUT)) {
                // The about item needs a class name. The class is only loaded here, not
                // instantiated.
                String value = this.prop.getValue(PROP_PREFIX+"."+
                                                  PROP_SYSTEMMENU+"."+
                                                  elements[i]+"."+
                                                  PROP_SYSTEMMENU_ITEM,
                                                  labels[k],
                                                  PROP_SYSTEMMENU_CLASS);
                if (value == null) {
                  System.err.println("Missing property: "+PROP_PREFIX+"."+
                                     PROP_SYSTEMMENU+"."+
                                     elements[i]+"."+PROP_SYSTEMMENU_ITEM+"."+
                                     labels[k]+"."+PROP_SYSTEMMENU_CLASS);
                  System.exit(-1);
                }
                try {
                  this.aboutClass = Class.forName(value);
                } catch (Exception ex) {
                  System.err.println("Error loading about class: "+ex.getMessage());
                  System.exit(-1);
                }
                this.aboutAction = new AboutAction(this, label);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Create the layout component.
   */
  private void createLayout() {
    // The tool bar goes NORTH and the status panel CENTER. Without a tool bar, the status panel
    // alone fills the frame.
    this.getContentPane().setLayout(new BorderLayout());
    // menu bar and tool bar
    this.setJMenuBar(createMenuBar());
    JToolBar toolBar = createToolBar();
    // createToolBar returns null when no tool bar section is configured.
    if (toolBar != null)
      this.getContentPane().add(toolBar, BorderLayout.NORTH);
    if (withLabel) {
      JPanel statusPanel = new JPanel();
      statusPanel.setLayout(new BorderLayout());
      statusPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      // A single space rather than an empty string keeps the label a text line tall before the
      // first status message.
      this.statusLabel = new JLabel(" ");
      statusPanel.add(this.statusLabel, BorderLayout.CENTER);
      this.getContentPane().add(statusPanel, BorderLayout.CENTER);
    }
  }

  /**
   * Create a menu bar, load the structure from structured properties.
   */
  private JMenuBar createMenuBar() {
    this.menuBar = new JMenuBar();
    // Custom menus are added before the system menus, so they appear to their left in the bar.
    createCustomMenus(this.menuBar);
    createSystemMenus(this.menuBar);
    return this.menuBar;
  }

  /**
   * Create a tool bar, load the structure from structured properties.
   */
  private JToolBar createToolBar() {
    JToolBar toolBar = null;
    String elements[] = null;
    // Each configured element becomes one icon button. It needs a label (used as the tooltip), a
    // resource name and an icon, and any of them missing exits the process.
    if ((elements = this.prop.getSectionElements(PROP_PREFIX+"."+
                                                 PROP_TOOLBAR)) != null) {
      toolBar = new JToolBar();
      toolBar.setFloatable(false);
      for (int i = 0; i < elements.length; i++) {
        String label = this.prop.getValue(PROP_PREFIX+"."+
                                          PROP_TOOLBAR,
                                          elements[i],
                                          PROP_TOOLBAR_LABEL);
        if (label == null) {
          System.err.println("Missing property: "+PROP_PREFIX+"."+
                             PROP_TOOLBAR+"."+
                             elements[i]+"."+PROP_TOOLBAR_LABEL);
          System.exit(-1);
        }
        String name = this.prop.getValue(PROP_PREFIX+"."+
                                         PROP_TOOLBAR,
                                         elements[i],
                                         PROP_TOOLBAR_RESOURCE);
        if (name == null) {
          System.err.println("Missing property: "+PROP_PREFIX+"."+
                             PROP_TOOLBAR+"."+
                             elements[i]+"."+PROP_TOOLBAR_RESOURCE);
          System.exit(-1);
        }
        // The resource must already be known to the factory at startup. Only this existence check
        // is made, and no listener is registered for tool bar resources.
        if (this.resourceFactory.getResource(name) == null) {
          System.err.println("Missing resource: "+name+
                             " (ResourceFactory returns null)");
          System.exit(-1);
        }
        String iconName = this.prop.getValue(PROP_PREFIX+"."+
                                             PROP_TOOLBAR,
                                             elements[i],
                                             PROP_TOOLBAR_ICON);
        if (iconName == null) {
          System.err.println("Missing property: "+PROP_PREFIX+"."+
                             PROP_TOOLBAR+"."+
                             elements[i]+"."+PROP_TOOLBAR_ICON);
          System.exit(-1);
        }
        ImageIcon icon = new ImageIcon(getClass().getResource(iconName));
        JButton button = new JButton(icon);
        button.setToolTipText(label);
        // Like a custom menu item, the button carries the resource name to actionPerformed.
        button.setActionCommand(name);
        // Clicks reach actionPerformed, which resolves the command back to the resource.
        button.addActionListener(this);
        toolBar.add(button);
      }
    }
    return toolBar;
  }

  /**
   * Create the custom menu part, load the structure from structured properties.
   */
  private void createCustomMenus(JMenuBar menuBar) {
    String elements[] = null;
    // Each custom menu element becomes a JMenu titled by its label. Its items are either the exact
    // word "separator" or a resource entry.
    if ((elements = this.prop.getSectionElements(PROP_PREFIX+"."+
                                                 PROP_CUSTOMMENU)) != null) {
      for (int i = 0; i < elements.length; i++) {
        String label = this.prop.getValue(PROP_PREFIX+"."+
                                          PROP_CUSTOMMENU,
                                          elements[i],
                                          PROP_CUSTOMMENU_LABEL);
        if (label == null) {
          System.err.println("Missing property: "+PROP_PREFIX+"."+
                             PROP_CUSTOMMENU+"."+
                             elements[i]+"."+PROP_CUSTOMMENU_LABEL);
          System.exit(-1);
        }
        JMenu menu = new JMenu(label);
        String labels[] = null;
        if ((labels = this.prop.getSectionElements(PROP_PREFIX+"."+
                                                   PROP_CUSTOMMENU+"."+
                                                   elements[i]+"."+
                                                   PROP_CUSTOMMENU_ITEM)) != null) {
          for (int k = 0; k < labels.length; k++) {
            if (labels[k].equals("separator"))
              menu.addSeparator();
            else {
              String name = this.prop.getValue(PROP_PREFIX+"."+
                                               PROP_CUSTOMMENU+"."+
                                               elements[i]+"."+
                                               PROP_CUSTOMMENU_ITEM,
                                               labels[k],
                                               PROP_CUSTOMMENU_RESOURCE);
              // The title is optional and falls back to the resource name.
              String title = this.prop.getValue(PROP_PREFIX+"."+
                                                PROP_CUSTOMMENU+"."+
                                                elements[i]+"."+
                                                PROP_CUSTOMMENU_ITEM,
                                                labels[k],
                                                PROP_CUSTOMMENU_TITLE);
              if (title == null)
                title = name;
              JMenuItem m = new JMenuItem(title);
              // The resource name is stored as the command. Both actionPerformed and menuSelected
              // below read it back to find the resource.
              m.setActionCommand(name);
              m.addActionListener(this);
              menu.add(m);
              // The item is added before the resource is checked, but a missing resource ends the
              // process anyway. Registering as listener lets open and close events update the
              // window menu.
              ResourceProxy resource = this.resourceFactory.getResource(name);
              if (resource == null) {
                System.err.println("Missing resource: "+name+
                                   " (ResourceFactory returns null)");
                System.exit(-1);
              }
              resource.addResourceListener(this);
            }
          }
        }
        // Enabled state is re-evaluated each time the menu opens, so it follows the current state
        // of each resource rather than the state at startup.
        menu.addMenuListener(new MenuListener() {
          public void menuCanceled(MenuEvent event) {
          }

          public void menuDeselected(MenuEvent event) {
          }

          public void menuSelected(MenuEvent event) {
            JMenu menu = (JMenu)event.getSource();
            for (int i = 0; i < menu.getItemCount(); i++) {
              JMenuItem item = menu.getItem(i);
              // JMenu.getItem returns null for separators, which are skipped.
              if (item == null)
                continue;
              ResourceProxy resource = MainFrame.this.resourceFactory.getResource(item.getActionCommand());
              // A removed resource leaves its item disabled.
              item.setEnabled(resource != null && resource.isResourceEnabled());

              // The listener is re-attached on every opening.
              if (resource != null)
                resource.addResourceListener(MainFrame.this);
            }
          }
        });
        menuBar.add(menu);
      }
    }
  }

  /**
   * Create the system menu part, load the structure from structured properties.
   */
  private void createSystemMenus(JMenuBar menuBar) {
    // Only the "window" and "help" elements are turned into menus, and their items come from the
    // actions built in createActions. menu.add(Action) returns the created item, which is kept in
    // the matching field.
    String elements[] = null;
    if ((elements = this.prop.getSectionElements(PROP_PREFIX+"."+
                                                 PROP_SYSTEMMENU)) != null) {
      for (int i = 0; i < elements.length; i++) {
        if (elements[i].equals(PROP_SYSTEMMENU_WINDOW)) {
          String label = this.prop.getValue(PROP_PREFIX+"."+
                                            PROP_SYSTEMMENU,
                                            elements[i],
                                            PROP_SYSTEMMENU_LABEL);
          if (label == null) {
            System.err.println("Missing property: "+PROP_PREFIX+"."+
                               PROP_SYSTEMMENU+"."+
                               elements[i]+"."+PROP_SYSTEMMENU_LABEL);
            System.exit(-1);
          }
          JMenu menu = new JMenu(label);
          String labels[] = null;
          if ((labels = this.prop.getSectionElements(PROP_PREFIX+"."+
                                                     PROP_SYSTEMMENU+"."+
                                                     elements[i]+"."+
                                                     PROP_SYSTEMMENU_ITEM)) != null) {
            for (int k = 0; k < labels.length; k++) {
              if (labels[k].equals("separator"))
                menu.addSeparator();
              else if (labels[k].equals(PROP_SYSTEMMENU_WINDOW_CASCADE)) {
                this.windowCascadeMenuItem = menu.add(this.windowCascadeAction);
              } else if (labels[k].equals(PROP_SYSTEMMENU_WINDOW_ARRANGE)) {
                this.windowArrangeMenuItem = menu.add(this.windowArrangeAction);
              }
            }
          }
          // Check item toggling the navigator. It starts selected because createNavigator already
          // made the navigator visible.
          if (this.navigator != null) {
            menu.addSeparator();
            this.navigatorMenuItem = new JCheckBoxMenuItem(this.navigator.getTitle());
            menu.add(this.navigatorMenuItem);
            this.navigatorMenuItem.setSelected(true);
            this.navigatorMenuItem.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent event) {
                // Shifts the cascade origin and all open frames by the navigator's width. With the
                // main frame at x=0 and a 250-wide navigator, unchecking gives deltaX = 0 - 250 =
                // -250 and initLocation.x becomes 0. Checking again gives (0 + 250) - 0 = 250.
                // Both cases are measured from the main frame's current x.
                int deltaX = 0;
                if (MainFrame.this.navigatorMenuItem.isSelected())
                  deltaX = (MainFrame.this.getLocation().x +
                            MainFrame.this.navigator.getSize().width) -
                           MainFrame.this.initLocation.x;
                else
                  deltaX = MainFrame.this.getLocation().x -
                           MainFrame.this.initLocation.x;
                MainFrame.this.initLocation.x += deltaX;
                MainFrame.this.moveOpenFrames(deltaX, 0);
                // Visibility follows the check state after the frames are moved. When shown again,
                // the navigator is de-iconified and raised.
                MainFrame.this.navigator.setVisible(MainFrame.this.navigatorMenuItem.isSelected());
                if (MainFrame.this.navigatorMenuItem.isSelected()) {
                  MainFrame.this.navigator.setState(Frame.NORMAL);
                  MainFrame.this.navigator.toFront();
                }
              }
            });
          }
          menuBar.add(menu);
          // Kept for performResourceAction. Without a window section it stays null, and opened
          // resources are then never listed or tracked.
          this.windowMenu = menu;
        } else if (elements[i].equals(PROP_SYSTEMMENU_HELP)) {
          String label = this.prop.getValue(PROP_PREFIX+"."+
                                            PROP_SYSTEMMENU,
                                            elements[i],
                                            PROP_SYSTEMMENU_LABEL);
          if (label == null) {
            System.err.println("Missing property: "+PROP_PREFIX+"."+
                               PROP_SYSTEMMENU+"."+
                               elements[i]+"."+PROP_SYSTEMMENU_LABEL);
            System.exit(-1);
          }
          JMenu menu = new JMenu(label);
          String labels[] = null;
          if ((labels = this.prop.getSectionElements(PROP_PREFIX+"."+
                                                     PROP_SYSTEMMENU+"."+
                                                     elements[i]+"."+
                                                     PROP_SYSTEMMENU_ITEM)) != null) {
            for (int k = 0; k < labels.length; k++) {
              if (labels[k].equals("separator"))
                menu.addSeparator();
              else if (labels[k].equals(PROP_SYSTEMMENU_HELP_CONTENT)) {
                this.helpContentMenuItem = menu.add(this.helpContentAction);
              } else if (labels[k].equals(PROP_SYSTEMMENU_HELP_KEYBOARD)) {
                this.helpKeyboardMenuItem = menu.add(this.helpKeyboardAction);
              } else if (labels[k].equals(PROP_SYSTEMMENU_HELP_HELP)) {
                this.helpHelpMenuItem = menu.add(this.helpHelpAction);
              } else if (labels[k].equals(PROP_SYSTEMMENU_HELP_INDEX)) {
                this.helpIndexMenuItem = menu.add(this.helpIndexAction);
              } else if (labels[k].equals(PROP_SYSTEMMENU_HELP_ABOUT)) {
                this.aboutMenuItem = menu.add(this.aboutAction);
              }
            }
          }
          menuBar.add(menu);
          this.helpMenu = menu;
        }
      }
    }
  }

  /**
   * Move all open frames of this application on a given offset value.
   */
  final void moveOpenFrames(final int deltaX, final int deltaY) {
    // Only visible frames move, so hidden ones keep their old positions.
    for (int i = 0; i < this.activeResources.size(); i++) {
      ResourceProxy resource = (ResourceProxy)this.activeResources.elementAt(i);
      if (resource.isVisible())
        resource.setLocation(new Point(resource.getLocation().x +
                                       deltaX, resource.getLocation().y + deltaY));
    }
    // Any shift invalidates the cascade, and the next placement restarts at the new initLocation.
    this.lastLocation = null;
  }

  /**
   * Return the next location for automatic placement of newly opened frames.
   */
  final Point getNextLocation(final Dimension size) {
    // Cascades from initLocation. With initLocation (250,80), successive calls return (250,80),
    // (280,110), (310,140). The stored Point itself is returned and is changed again by the next
    // call.
    if (this.lastLocation == null) {
      this.lastLocation = new Point(this.initLocation);
    } else {
      this.lastLocation.x += X_GAP;
      this.lastLocation.y += Y_GAP;
    }
    return this.lastLocation;
  }

  /**
   * Return the MainFrame singleton object.
   */
  public static MainFrame getInstance() {
    return MainFrame.instance;
  }

  /**
   * Return the navigator frame active within this MainFrame object.
   */
  public JFrame getNavigator() {
    return this.navigator;
  }

  /**
   * Return the object of BrowserProxy active within this MainFrame object.
   */
  public BrowserProxy getBrowserProxy() {
    return this.browserProxy;
  }

  /**
   * Return the structured properties for this MainFrame object.
   */
  public StructuredProperties getProperties() {
    return this.prop;
  }

  /**
   * Writes a message in the status label.
   */
  public void setStatus(final String message) {
    // Does nothing when the frame was built without a status label.
    if (this.statusLabel != null)
      this.statusLabel.setText(message);
  }

  /**
   * Test, if the ResourceFactory has a ResourceProxy object for this name.
   */
  public boolean hasResource(String resourceName) {
    return this.resourceFactory.getResource(resourceName) != null;
  }

  /**
   * Show a GUI resource with this name. If the corresponding Resource object
   * doesn't exists, nothing happens.
   */
  public void showResource(String resourceName) {
    // Unknown and non-GUI names are ignored. Only a hidden frame gets a new cascade position, so
    // an already visible one keeps its place and is just made visible.
    ResourceProxy resource = this.resourceFactory.getResource(resourceName);
    if (resource != null && resource.isGuiComponent()) {
      if (!resource.isVisible())
        resource.setLocation(this.getNextLocation(resource.getSize()));
      resource.setVisible(true);
    }
  }

  /**
   * Add this resource into the ResourceFactory of this MainFrame object and show
   * it, if this resource is a GUI component. Otherwise nothing happens.
   */
  public void addResource(String resourceName, ResourceProxy resource) {
    // Non-GUI resources are neither registered nor shown. A GUI resource is stored in the factory
    // under the given name, and this frame listens to it before it is shown.
    if (resource != null && resource.isGuiComponent()) {
      this.resourceFactory.addResource(resourceName, resource);
      resource.addResourceListener(this);
      if (!resource.isVisible())
        resource.setLocation(this.getNextLocation(resource.getSize()));
      resource.setVisible(true);
    }
  }

  /**
   * Add and show a GUI resource with this name. If this corresponding Resource
   * object doesn't exists or is not a gui component, nothing happens.
   */
  public void addResource(String resourceName) {
    // Re-registers a resource the factory already holds. An unknown name yields null, which the
    // overload above ignores.
    this.addResource(resourceName, this.resourceFactory.getResource(resourceName));
  }

  /**
   * Remove this resource from the resource factory and from the active list.
   */
  public void removeResource(String resourceName) {
    // Steps run in order: factory entry first, then the window menu entry if the resource was
    // listed, then the listener, then close. A resource that was never listed only loses its
    // factory entry and listener before being closed.
    ResourceProxy resource = this.resourceFactory.getResource(resourceName);
    if (resource != null) {
      this.resourceFactory.removeResource(resourceName);
      if (resource.isGuiComponent()) {
        JCheckBoxMenuItem menuItem = resource.getWindowMenuItem();
        if (menuItem != null) {
          this.windowMenu.remove(menuItem);
          // windowButtonGroup is non-null here, because a window menu item only exists after
          // performResourceAction has created the group.
          this.windowButtonGroup.remove(menuItem);
          resource.setWindowMenuItem(null);
          this.activeResources.removeElement(resource);
          // Once the last listed frame is gone, the cascade restarts at initLocation.
          if (this.activeResources.size() == 0)
            this.lastLocation = null;
        }
      }
      resource.removeResourceListener(this);
      resource.close();
    }
  }

  /**
   * Close this main frame by sending a window closing event to it.
   */
  public void close() {
    // Routes a synthetic closing event through the frame's normal window event processing, so it
    // is handled as if the user closed the window.
    this.processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
  }

  /**
   * This method will be executed if the mainframe should be closed. This method
   * terminates this application.
   */
  public void frameClosing() {
    // Ends the whole process with status 0.
    System.exit(0);
  }

  /**
   * Action for actions on custom menu items.
   */
  public void actionPerformed(ActionEvent event) {
    // The command is the resource name set on tool bar buttons and custom menu items. Window menu
    // items use their own listeners and do not reach this method.
    String name = event.getActionCommand();
    ResourceProxy resource = this.resourceFactory.getResource(name);
    if (resource != null) {
      // GUI resources are shown, getting a cascade position only if hidden. Other resources are
      // executed. An unknown name is only reported on standard error.
      if (resource.isGuiComponent()) {
        if (!resource.isVisible())
          resource.setLocation(this.getNextLocation(resource.getSize()));
        resource.setVisible(true);
      } else
        resource.execute();
    } else
      System.err.println("no resource for this name: "+name);
  }

  /**
   * Perform an action for a resource listener activity. Register during
   * creation of the custom menu parts.
   */
  public void performResourceAction(ResourceEvent event) {
    ResourceProxy resource = event.getResource();
    // Only GUI resources take part in the window menu.
    if (!resource.isGuiComponent())
      return;
    switch (event.getType()) {
      // resource added or shown: list it in the window menu
      case ResourceEvent.OPENED:
      case ResourceEvent.SHOWN:
        // OPENED and SHOWN share one path. The indexOf check stops a resource that is shown
        // repeatedly from being listed twice.
        if (this.windowMenu != null &&
            this.activeResources.indexOf(resource) == -1) {
          // The first listed resource creates the group and a separator, so exactly one separator
          // divides the fixed items from the resource list.
          if (this.windowButtonGroup == null) {
            this.windowButtonGroup = new ButtonGroup();
            this.windowMenu.addSeparator();
          }
          JCheckBoxMenuItem menuItem =
            new JCheckBoxMenuItem(resource.getTitle());
          resource.setWindowMenuItem(menuItem);
          // The ButtonGroup keeps at most one entry checked, so checking the new item unchecks the
          // previous one.
          this.windowButtonGroup.add(menuItem);
          this.windowMenu.add(menuItem);
          menuItem.setSelected(true);
          // Choosing an entry shows its resource. A deselected entry triggers nothing here.
          menuItem.addActionListener(new ObjectActionListener(resource) {
            public void actionPerformed(ActionEvent event) {
              ResourceProxy r = (ResourceProxy)this.getObject();
              if (((JCheckBoxMenuItem)event.getSource()).isSelected()) {
                r.setVisible(true);
              }
            }
          });
          this.activeResources.addElement(resource);
        }
        break;
      // resource removed
      case ResourceEvent.CLOSED:
        // Removal goes by the resource's own name, through the same path as an explicit
        // removeResource call.
        this.removeResource(resource.getName());
        break;
      // resource got the focus
      case ResourceEvent.ACTIVATED: {
        // Activation checks the resource's entry, which the ButtonGroup turns into unchecking the
        // others. A resource that was never listed has no item and is skipped.
        JCheckBoxMenuItem menuItem = resource.getWindowMenuItem();
        if (menuItem != null)
          menuItem.setSelected(true);
        break;
      }
      // resource lost the focus
      case ResourceEvent.DEACTIVATED: {
        // Losing focus clears the entry's check mark. The resource stays listed.
        JCheckBoxMenuItem menuItem = resource.getWindowMenuItem();
        if (menuItem != null)
          menuItem.setSelected(false);
        break;
      }
    }
  }
}
