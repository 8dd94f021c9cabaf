/*
 * Builds the management configuration template for the queue manager, which
 * QueueManagerImpl.getConfigurationTemplate returns. It declares four top-level properties
 * (backstore.directory, collect.interval, cleanup.interval, cache.size) and a "queues" list whose
 * per-queue cleanup.interval and cache.size take their defaults from the top-level properties of
 * the same name. It also declares a dynamic "usage" list of active queues, each holding dynamic
 * lists of receivers, senders and browsers. QueueManagerImpl.startup reads backstore.directory and
 * re-links the per-queue defaults, and QueueFactoryImpl reads cache.size and cleanup.interval.
 */
package com.cyvalio.router.swiftlets.queue;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;

public class ConfigFactory
{
  /**
   * Builds a fresh Configuration on each call. If any step throws, the stack trace is printed and
   * the method returns what config holds at that moment: null if the failure comes before the
   * Configuration is constructed, otherwise a partly filled template.
   */
  public static Configuration createTemplate()
  {
    Configuration config = null;

    try
    {
      MetaData meta = new MetaData(
	"Queue Manager Swiftlet",
	"IIT GmbH, Bremen/Germany",
	"1.2",
	"Manages Queues");
    
      meta.setName("sys$queuemanager");
      meta.setClassName(QueueManagerImpl.class.getName());
    
      config = new Configuration(meta);

      // Marked reboot-required because QueueManagerImpl.startup reads it once to build the
      // persistent and nonpersistent subdirectories and the single FileBackStore. The change
      // listener installed there only checks that a new value is an existing directory. The
      // default "./" resolves against the working directory.
      Property prop = new Property("backstore.directory");
      prop.setType(String.class);
      prop.setDisplayName("Backstore Directory");
      prop.setDescription("Specifies the backstore Directory for Message Queues");
      prop.setDefaultValue("./");
      prop.setRebootRequired(true);
      config.addProperty(prop.getName(),prop);

      prop = new Property("collect.interval");
      prop.setType(Long.class);
      prop.setDisplayName("Collect Interval");
      prop.setDescription("Interval for collecting the Number of Messages per Queue");
      // 10000 means 10 seconds if read on the same millisecond scale as cleanup.interval.
      prop.setDefaultValue(new Long(10000));
      config.addProperty(prop.getName(),prop);
      
      prop = new Property("cleanup.interval");
      prop.setType(Long.class);
      prop.setDisplayName("Default Cleanup Interval");
      prop.setDescription("Default Cleanup Interval for expired Messages");
      // 2*60*1000 = 120000, which is two minutes in milliseconds.
      prop.setDefaultValue(new Long(2*60*1000));
      config.addProperty(prop.getName(),prop);
      
      prop = new Property("cache.size");
      prop.setType(Integer.class);
      prop.setDisplayName("Default Cache Size");
      prop.setDescription("Default Message Queue Cache Size");
      // Values below 10 are bounded by the minimum. QueueFactoryImpl casts the per-queue value to
      // Integer to size each queue's Cache.
      prop.setMinValue(new Integer(10));
      prop.setDefaultValue(new Integer(100));
      config.addProperty(prop.getName(),prop);
      
      // Template entity for each entry of the "queues" list. QueueManagerImpl.startup fetches it
      // back through getTemplate().
      Entity queues = new Entity("queues","Queue Properties","Properties for each Queue",null);
      
      // No default value of its own. setDefaultProp links it to the top-level cleanup.interval
      // looked up by the same name, so that top-level property must already be added.
      prop = new Property("cleanup.interval");
      prop.setType(Long.class);
      prop.setDisplayName("Cleanup Interval");
      prop.setDescription("Cleanup Interval for expired Messages");
      prop.setDefaultProp(config.getProperty(prop.getName()));
      queues.addProperty(prop.getName(),prop);
      
      // Repeats the minimum of 10 and links to the top-level cache.size in the same way as
      // cleanup.interval above.
      prop = new Property("cache.size");
      prop.setType(Integer.class);
      prop.setDisplayName("Cache Size");
      prop.setDescription("Message Queue Cache Size");
      prop.setMinValue(new Integer(10));
      prop.setDefaultProp(config.getProperty(prop.getName()));
      queues.addProperty(prop.getName(),prop);
      
      config.addEntity(new EntityList("queues","Queues","Queue definitions",null,queues));
      
      // Template for one active queue in the dynamic usage list. Its read-only messagecount starts
      // at 0.
      Entity usage = new Entity("usage","Active Queue","Active Queue",null);

      prop = new Property("messagecount");
      prop.setType(Long.class);
      prop.setDisplayName("Number Messages");
      prop.setDescription("Number of Messages currently stored");
      prop.setDefaultValue(new Long(0));
      prop.setReadOnly(true);
      usage.addProperty(prop.getName(),prop);
      
      // A receiver entry carries user name, client id and message selector. The browser template
      // has the same three properties, while the sender template has no selector.
      Entity receiver = new Entity("receiver","Queue Receiver","Active Queue Receiver",null);
      
      prop = new Property("username");
      prop.setType(String.class);
      prop.setDisplayName("User Name");
      prop.setDescription("User Name");
      receiver.addProperty(prop.getName(),prop);
      prop = new Property("clientid");
      prop.setType(String.class);
      prop.setDisplayName("Client Id");
      prop.setDescription("Owner of this Queue Receiver");
      receiver.addProperty(prop.getName(),prop);
      prop = new Property("selector");
      prop.setType(String.class);
      prop.setDisplayName("Message Selector");
      prop.setDescription("Message Selector");
      receiver.addProperty(prop.getName(),prop);

      EntityList list = new EntityList("receiver","Queue Receiver","List of all active Queue Receiver",null,receiver);
      // The receiver, sender, browser and usage lists are all marked dynamic. The "queues" list is
      // not.
      list.setDynamic(true);
      usage.addEntity(list);
      
      Entity sender = new Entity("sender","Queue Sender","Active Queue Sender",null);
      
      prop = new Property("username");
      prop.setType(String.class);
      prop.setDisplayName("User Name");
      prop.setDescription("User Name");
      sender.addProperty(prop.getName(),prop);
      prop = new Property("clientid");
      prop.setType(String.class);
      prop.setDisplayName("Client Id");
      prop.setDescription("Owner of this Queue Sender");
      sender.addProperty(prop.getName(),prop);
      
      list = new EntityList("sender","Queue Sender","List of all active Queue Sender",null,sender);
      list.setDynamic(true);
      usage.addEntity(list);
      
      Entity browser = new Entity("browser","Queue Browser","Active Queue Browser",null);
      
      prop = new Property("username");
      prop.setType(String.class);
      prop.setDisplayName("User Name");
      prop.setDescription("User Name");
      browser.addProperty(prop.getName(),prop);
      prop = new Property("clientid");
      prop.setType(String.class);
      prop.setDisplayName("Client Id");
      prop.setDescription("Owner of this Queue Browser");
      browser.addProperty(prop.getName(),prop);
      prop = new Property("selector");
      prop.setType(String.class);
      prop.setDisplayName("Message Selector");
      prop.setDescription("Message Selector");
      browser.addProperty(prop.getName(),prop);
      
      list = new EntityList("browser","Queue Browser","List of all active Queue Browser",null,browser);
      list.setDynamic(true);
      usage.addEntity(list);
      
      // Each usage entry nests the three dynamic lists built above, giving usage →
      // receiver/sender/browser.
      list = new EntityList("usage","Usage","List of all active Queues",null,usage);
      list.setDynamic(true);
      config.addEntity(list);
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }

    return config;
  }
}
