/*
 * Keeps one process-wide kernel that builds, starts and stops swiftlets from an XML router config.
 * startRouter walks the root's swiftlet elements in document order. For each one it creates the
 * named class by reflection, fills the swiftlet's configuration template from the element's
 * attributes and nested elements, checks mandatory values, records the swiftlet and its
 * configuration and calls startup. The two insertion-ordered maps are the shared state:
 * getSwiftletNames reports start order from them and shutdownRouter stops in reverse of it. Kernel
 * messages go through the sys$log swiftlet while it is registered and to the console otherwise.
 */
package com.cyvalio.swiftlet;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.mgmt.PropertyChangeException;
import com.cyvalio.swiftlet.log.LogSwiftlet;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The router kernel: reads a router config file, creates the swiftlets it names, applies the
 * file's values onto each swiftlet's configuration template, starts them in order and stops them
 * in reverse order.
 */
public class SwiftletManager
{
  /**
   * Created lazily by getInstance. main and LogSwiftlet both reach the kernel through it.
   */
  private static SwiftletManager instance = null;

  String routerName = null;
  /**
   * Maps each swiftlet name to its Swiftlet. LinkedHashMap keeps insertion order, which equals
   * start order and drives the reverse-order shutdown.
   */
  Map swiftlets = new LinkedHashMap();
  /**
   * Maps each swiftlet name to its filled Configuration. Entries are added and removed together
   * with the swiftlets entry.
   */
  Map configurations = new LinkedHashMap();

  public static synchronized SwiftletManager getInstance()
  {
    if (instance == null)
      instance = new SwiftletManager();
    return instance;
  }

  public String getRouterName()
  {
    return routerName;
  }

  /**
   * Returns null for an unregistered name, and log relies on this to fall back to the console.
   */
  public Swiftlet getSwiftlet(String name)
  {
    return (Swiftlet) swiftlets.get(name);
  }

  /**
   * @return the names of the running swiftlets, in start order
   */
  public synchronized String[] getSwiftletNames()
  {
    return (String[]) swiftlets.keySet().toArray(new String[swiftlets.size()]);
  }

  public Configuration getConfiguration(String name)
  {
    return (Configuration) configurations.get(name);
  }

  /**
   * Starts the router of the config file. On a failure the swiftlets already started are stopped
   * again and the reason is thrown.
   */
  public synchronized void startRouter(String configFile)
    throws Exception
  {
    try
    {
      // A missing file or malformed XML throws here and goes through the outer catch like any
      // later failure.
      Element router = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configFile)).getDocumentElement();
      // DOM getAttribute returns an empty string for a missing attribute, so this check rejects
      // both an absent and an empty router name.
      routerName = router.getAttribute("name");
      if (routerName.length() == 0)
        throw new SwiftletException(configFile + ": the router has no name");
      for (Node n = router.getFirstChild(); n != null; n = n.getNextSibling())
      {
        // Only direct child elements named swiftlet are used, and their document order becomes the
        // start order.
        if (!(n instanceof Element) || !n.getNodeName().equals("swiftlet"))
          continue;
        Element e = (Element) n;
        String name = e.getAttribute("name");
        Swiftlet swiftlet = null;
        try
        {
          // The class needs a public no-arg constructor. A missing class, a failing constructor or
          // a class that is not a Swiftlet (ClassCastException) all end in the SwiftletException
          // below.
          swiftlet = (Swiftlet) Class.forName(e.getAttribute("class")).newInstance();
        } catch (Exception ex)
        {
          throw new SwiftletException("Swiftlet '" + name + "': unable to create class '" + e.getAttribute("class") + "': " + ex);
        }
        swiftlet.name = name;
        Configuration config = swiftlet.getConfigurationTemplate();
        // Attributes and nested entities are applied before checkMandatory, so a mandatory value
        // counts as present when the file supplies it, and createCommands runs on the completed
        // tree.
        applyAttributes(config, e, name);
        applyChildren(config, e, name);
        checkMandatory(config, name);
        config.createCommands();
        // The swiftlet is registered before startup, so getSwiftlet already finds it while its own
        // startup runs.
        swiftlets.put(name, swiftlet);
        configurations.put(name, config);
        try
        {
          swiftlet.startup(config);
        } catch (Exception ex)
        {
          // A swiftlet whose startup failed is unregistered first, so the shutdownRouter in the
          // outer catch stops only the swiftlets started before it.
          swiftlets.remove(name);
          configurations.remove(name);
          throw new SwiftletException("Swiftlet '" + name + "': startup failed: " + ex.getMessage());
        }
        log("Swiftlet " + name + " started", false);
      }
    } catch (Exception ex)
    {
      // The failure is logged before shutdownRouter, while sys$log may still be registered to
      // write it.
      log("Router start failed: " + ex.getMessage(), true);
      shutdownRouter();
      // The original exception is rethrown, so main exits with status 1.
      throw ex;
    }
  }

  /**
   * Sets each attribute as the initial value of the entity's property of the same name. name is
   * always skipped, and class is skipped only on the top-level Configuration, where it picked the
   * swiftlet class. For example, a swiftlet element with name, class and logfile attributes sets
   * only logfile. An unknown attribute or a rejected value becomes a SwiftletException prefixed
   * with the path.
   */
  private void applyAttributes(Entity entity, Element e, String path)
    throws SwiftletException
  {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      String attr = attrs.item(i).getNodeName();
      if (attr.equals("name") || (entity instanceof Configuration && attr.equals("class")))
        continue;
      Property prop = entity.getProperty(attr);
      if (prop == null)
        throw new SwiftletException(path + ": unknown property '" + attr + "'");
      try
      {
        prop.setInitialValue(attrs.item(i).getNodeValue());
      } catch (PropertyChangeException ex)
      {
        throw new SwiftletException(path + ": " + ex.getMessage());
      }
    }
  }

  /**
   * Matches each child element to the sub-entity with the same node name. A plain Entity is filled
   * recursively. An EntityList gets one new item per grandchild element, named by its name
   * attribute. For example, users containing an element with name a and a password attribute
   * creates item a at path sys$authentication/users/a. The grandchild's element name itself is not
   * checked.
   */
  private void applyChildren(Entity entity, Element e, String path)
    throws SwiftletException
  {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element))
        continue;
      Entity child = entity.getEntity(n.getNodeName());
      if (child == null)
        throw new SwiftletException(path + ": unknown entity '" + n.getNodeName() + "'");
      String childPath = path + "/" + child.getName();
      if (!(child instanceof EntityList))
      {
        applyAttributes(child, (Element) n, childPath);
        applyChildren(child, (Element) n, childPath);
        continue;
      }
      EntityList list = (EntityList) child;
      for (Node m = n.getFirstChild(); m != null; m = m.getNextSibling())
      {
        if (!(m instanceof Element))
          continue;
        String name = ((Element) m).getAttribute("name");
        if (name.length() == 0)
          throw new SwiftletException(childPath + ": an entity without a name");
        // The item is filled before addEntity, so it joins the list with its values already set.
        Entity item = list.createEntity();
        item.setName(name);
        applyAttributes(item, (Element) m, childPath + "/" + name);
        applyChildren(item, (Element) m, childPath + "/" + name);
        list.addEntity(item);
      }
    }
  }

  /**
   * Walks the entity tree recursively through getEntities and fails on the first mandatory
   * property whose value is still null.
   */
  private void checkMandatory(Entity entity, String path)
    throws SwiftletException
  {
    for (Iterator iter = entity.getProperties().values().iterator(); iter.hasNext();)
    {
      Property prop = (Property) iter.next();
      if (prop.isMandatory() && prop.getValue() == null)
        throw new SwiftletException(path + ": mandatory property '" + prop.getName() + "' has no value");
    }
    for (Iterator iter = entity.getEntities().values().iterator(); iter.hasNext();)
    {
      Entity child = (Entity) iter.next();
      checkMandatory(child, path + "/" + child.getName());
    }
  }

  /**
   * Stops the running swiftlets in reverse start order.
   */
  public synchronized void shutdownRouter()
  {
    // The names are copied first because the loop removes entries from the map.
    List names = new ArrayList(swiftlets.keySet());
    for (int i = names.size() - 1; i >= 0; i--)
    {
      String name = (String) names.get(i);
      try
      {
        ((Swiftlet) swiftlets.get(name)).shutdown();
        log("Swiftlet " + name + " stopped", false);
      } catch (Exception e)
      {
        // A failed shutdown is only logged, so the remaining swiftlets are still stopped and every
        // entry is removed.
        log("Swiftlet " + name + ": shutdown failed: " + e, true);
      }
      // Entries are removed only after the stopped message, so when sys$log stops, that message
      // still goes through LogSwiftlet, which prints it to System.out because its logger is
      // already cleared.
      swiftlets.remove(name);
      configurations.remove(name);
    }
  }

  private void log(String message, boolean error)
  {
    LogSwiftlet logSwiftlet = (LogSwiftlet) getSwiftlet("sys$log");
    if (logSwiftlet == null)
      (error ? System.err : System.out).println("sys$kernel: " + message);
    else if (error)
      logSwiftlet.logError("sys$kernel", message);
    else
      logSwiftlet.logInformation("sys$kernel", message);
  }

  /**
   * Starts the router of the config file given as the argument; a shutdown (SIGTERM) stops it.
   */
  public static void main(String[] args)
  {
    // The process exits with status 2 for a wrong argument count and 1 for a failed start, and by
    // then startRouter has logged the reason and stopped the swiftlets it started.
    if (args.length != 1)
    {
      System.err.println("usage: SwiftletManager <router config file>");
      System.exit(2);
    }
    try
    {
      getInstance().startRouter(args[0]);
    } catch (Exception e)
    {
      System.exit(1);
    }
    // The hook is added only after a successful start.
    Runtime.getRuntime().addShutdownHook(new Thread()
    {
      public void run()
      {
        getInstance().shutdownRouter();
        // a stopped router ends normally, not with the signal's exit status
        Runtime.getRuntime().halt(0);
      }
    });
    try
    {
      // the swiftlets run on daemon threads; the router runs until it is stopped
      Thread.currentThread().join();
    } catch (InterruptedException ignored)
    {
    }
  }
}
