/*
 * Queue manager whose startup validates backstore.directory and creates the persistent and
 * nonpersistent subdirectories. It then empties the nonpersistent one, deletes temporary-queue
 * files from the persistent one, and builds one FileBackStore and a QueueFactoryImpl before
 * calling the superclass startup. getQueueFactory returns null until startup has run. It also
 * names temporary queues with the tmp$ prefix plus a counter and classifies queue names as
 * temporary or system.
 */
package com.cyvalio.router.swiftlets.queue;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.mgmt.PropertyChangeAdapter;
import com.cyvalio.mgmt.PropertyChangeException;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.queue.QueueFactory;
import com.cyvalio.swiftlet.queue.QueueManager;

import java.io.File;

/**
 * Manages all Queues of the Router.
 * 
 */

public class QueueManagerImpl extends QueueManager
{
  static final String PROP_BACKSTORE_DIR        = "backstore.directory";
  static final String PROP_CACHE_SIZE           = "cache.size";
  static final String PERSISTENTDIR             = "persistent";
  static final String NONPERSISTENTDIR          = "nonpersistent";
  static final String PREFIX_TEMP_QUEUE         = "tmp$";
  static final char SYSTEM_QUEUE_CHAR           = '$';

  Entity root = null;
  FileBackStore store = null;
  QueueFactory queueFactory = null;
  long tmpCount = 0;

  public Configuration getConfigurationTemplate()
  {
    return ConfigFactory.createTemplate();
  }

  protected QueueFactory getQueueFactory()
  {
    return queueFactory;
  }

  protected String createTemporaryQueueName()
  {
    // Post-increment makes the first name tmp$0, then tmp$1, and so on. The counter starts at 0
    // for each instance.
    return PREFIX_TEMP_QUEUE+(tmpCount++);
  }

  public boolean isTemporaryQueue(String qname)
  {
    return qname.startsWith(PREFIX_TEMP_QUEUE);
  }

  public boolean isSystemQueue(String qname)
  {
    // Matches a '$' anywhere in the name. Every temporary name such as tmp$0 is therefore also a
    // system queue name.
    return qname.indexOf(SYSTEM_QUEUE_CHAR) != -1;
  }

  /**
   * Every file in the nonpersistent directory is deleted. In the persistent directory only names
   * starting with tmp$ are removed; these are messages of temporary queues, since FileBackStore
   * file names begin with the store name.
   */
  private void cleanBackStore(String persistentDir, String nonpersistentDir)
  {
    File nonpersistentDirFile = new File(nonpersistentDir);
    if (nonpersistentDirFile.exists())
    {
      String[] files = nonpersistentDirFile.list();
      for (int i=0;i<files.length;i++)
      {
        String filename = nonpersistentDir+File.separatorChar+files[i];
        (new File(filename)).delete();
      }
    }
    File persistentDirFile = new File(persistentDir);
    if (persistentDirFile.exists())
    {
      String[] files = persistentDirFile.list();
      for (int i=0;i<files.length;i++)
      {
        if (files[i].startsWith(QueueManagerImpl.PREFIX_TEMP_QUEUE))
        {
          String filename = persistentDir+File.separatorChar+files[i];
          (new File(filename)).delete();
        }
      }
    }
  }

  public void startup(Configuration config)
    throws SwiftletException
  {
    // The next lines point the queues template's cleanup.interval and cache.size defaults at this
    // config's top-level properties. This replaces the links set when ConfigFactory built the
    // template.
    root = config;

    // Set the Default Property on EntityList-Template
    ((EntityList)root.getEntity("queues")).getTemplate().getProperty("cleanup.interval").setDefaultProp(root.getProperty("cleanup.interval"));
    ((EntityList)root.getEntity("queues")).getTemplate().getProperty("cache.size").setDefaultProp(root.getProperty("cache.size"));

    Property prop = root.getProperty(PROP_BACKSTORE_DIR);
    prop.setPropertyChangeListener(new PropertyChangeAdapter(null) {
      public void propertyChanged(Property property, Object oldValue, Object newValue)
        throws PropertyChangeException
      {
        // A null value passes unchecked. Any other value must name an existing directory, or a
        // PropertyChangeException is thrown.
        if (newValue == null)
          return;
        if (!( new File((String)newValue)).isDirectory())
          throw new PropertyChangeException("Directory doesn't exists: "+newValue);
      }});
    // The listener covers only later changes, so the current value is checked here. A missing
    // directory aborts startup.
    String dir = (String)prop.getValue();
    File dirFile = new File(dir);
    if (!dirFile.isDirectory())
      throw new SwiftletException("Property "+PROP_BACKSTORE_DIR+" - directory doesn't exists: "+dir);
    String persistentDir = dir+File.separatorChar+PERSISTENTDIR;
    File persistentDirFile = new File(persistentDir);

    // A plain file in place of the subdirectory is an error. Otherwise mkdir creates a single
    // level, which is enough because the parent was verified above.
    if (persistentDirFile.exists())
    {
      if (!persistentDirFile.isDirectory())
        throw new SwiftletException(persistentDir+" exists but it's not a directory");
    } else
    {
      if (!persistentDirFile.mkdir())
        throw new SwiftletException("unable to create directory for persistent messages: "+persistentDir);
    }
    String nonpersistentDir = dir+File.separatorChar+NONPERSISTENTDIR;
    File nonpersistentDirFile = new File(nonpersistentDir);
    if (nonpersistentDirFile.exists())
    {
      if (!nonpersistentDirFile.isDirectory())
        throw new SwiftletException(nonpersistentDir+" exists but it's not a directory");
    } else
    {
      if (!nonpersistentDirFile.mkdir())
        throw new SwiftletException("unable to create directory for non-persistent messages: "+nonpersistentDir);
    }
    // Runs before the store is created, so the FileBackStore starts with no non-persistent message
    // files and no temporary-queue files.
    cleanBackStore(persistentDir, nonpersistentDir);
    store = new FileBackStore(persistentDir, nonpersistentDir);
    queueFactory = new QueueFactoryImpl(store);

    super.startup(config);
  }
}
