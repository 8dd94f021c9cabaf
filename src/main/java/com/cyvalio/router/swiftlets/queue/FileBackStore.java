package com.cyvalio.router.swiftlets.queue;

import com.cyvalio.jms.MessageImpl;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.jms.Message;

/**
 * Implementation of a filebased back store.
 * It acts as its own filename filter to search and delete the
 * message files belonging to a store name.
 * 
 */

public class FileBackStore
  extends BackStore
  implements FilenameFilter
{
  /**
   * tempStoreName is read by accept, so it must be set before every list(this) call.
   */
  String persistentDir = null;
  String nonpersistentDir = null;
  String tempStoreName = null;

  /**
   * Constructs a FileBackStore.
   * 
   * @param persistentDir the directory for the persistent storage. 
                Must already exists.
   * @param nonpersistentDir the directory for the nonpersistent storage. 
                Must already exists.
   */
  public FileBackStore(String persistentDir, String nonpersistentDir)
  {
    this.persistentDir = persistentDir;
    this.nonpersistentDir = nonpersistentDir;
  }

  /**
   * Returns the filename for a given StoreId.
   * @param storeId StoreId
   * @return filename including path
   */
  public String getFilename(StoreId storeId)
  {
    String filename = null;
    if (storeId.isPersistent())
      filename = persistentDir+File.separatorChar+storeId+".obj";
    else
      filename = nonpersistentDir+File.separatorChar+storeId+".obj";
    return filename;  
  }

  /**
   * Returns the filename for a given storeId string 
   * @param storeIdString StoreId string
   * @return filename including path
   */
  public String getFilename(String storeIdString)
  {
    String filename = null;
    if (storeIdString.endsWith(StoreId.EXT_PERSISTENT))
      filename = persistentDir+File.separatorChar+storeIdString+".obj";
    else
      filename = nonpersistentDir+File.separatorChar+storeIdString+".obj";
    return filename;  
  }
  
  /**
   * Adds a message to the backstore. For persistent messages it sets
   * the JMS_CYVALIO_SID to the StoreId generated.
   * 
   * @param   storeName associates the message to a destination. This
              is vital to identify all messages belonging to a destination.
   * @param  message the message to add (must be a MessageImpl).
   * @return the StoreId if the message was successfully added.
   * @exception Exception if any I/O error occurs.
   */
  public StoreId add(String storeName, Message message)
    throws Exception
  {
    StoreId storeId = createStoreId(storeName,message,0);
    add(storeId, message);
    return storeId;
  }

  /**
   * Adds a message to the backstore.
   * 
   * @param  storeId the StoreId associated with this message 
   * @param  message the message to add (must be a MessageImpl).
   * @exception Exception if any I/O error occurs.
   */
  public void add(StoreId storeId, Message message)
    throws Exception
  {
    File file = new File(getFilename(storeId));
    // Only persistent messages get their SID stamped. It is set before writing, so the stored
    // content carries its own id.
    if (!message.propertyExists("JMS_CYVALIO_SID") || !storeId.isPersistent())
    {
      if (storeId.isPersistent())
        message.setStringProperty("JMS_CYVALIO_SID",storeId.toString());
      write(file, message);
    } else
    {
      String oldId = message.getStringProperty("JMS_CYVALIO_SID");
      if (!oldId.equals(storeId.toString()))
      {
        String oldFile = getFilename(oldId);
        File oldF = new File(oldFile);
        String oldDir = oldId.endsWith(StoreId.EXT_PERSISTENT) ? persistentDir : nonpersistentDir;
        // The old file must lie directly in the directory its suffix points to. If not, or if the
        // rename fails, this throws and the SID property keeps the old id.
        if (!isInDirectory(oldF, oldDir) || !oldF.renameTo(file))
          throw new Exception("cannot rename "+oldF.getName()+" to "+file.getName());
        message.setStringProperty("JMS_CYVALIO_SID",storeId.toString());
      } else
        write(file, message);
    }
  }

  private void write(File file, Message message)
    throws Exception
  {
    DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file),512));
    try
    {
      ((MessageImpl)message).writeContent(stream);
      stream.flush();
    } finally
    {
      stream.close();
    }
  }

  /**
   * Compares canonical paths, so "dir/../dir/x.obj" counts as inside dir. A file with no parent
   * yields false.
   */
  private boolean isInDirectory(File file, String dir)
    throws IOException
  {
    File base = new File(dir).getCanonicalFile();
    File parent = file.getCanonicalFile().getParentFile();
    return parent != null && parent.equals(base);
  }

  /**
   * Removes a message from the backstore.
   * 
   * @param  storeId the StoreId of the message to remove.
   * @exception Exception if any I/O error occurs. 
   */
  public void remove(StoreId storeId)
    throws Exception
  {
    File file = new File(getFilename(storeId));
    // A missing file is ignored and nothing is thrown.
    if (file.exists())
      file.delete();
  }

  /**
   * Removes all messages associated to the given store name from the backstore. 
   * 
   * @param  storeName store name
   * @exception Exception if any I/O error occurs. 
   */
  public void removeAll(String storeName)
    throws Exception
  {
    // Deletes matching files in both directories. Each delete result is ignored.
    tempStoreName = storeName;
    String[] files = (new File(persistentDir)).list(this);
    for (int i=0;i<files.length;i++)
    {
      (new File(persistentDir+File.separatorChar+files[i])).delete();
    }	
    files = (new File(nonpersistentDir)).list(this);
    for (int i=0;i<files.length;i++)
    {
      (new File(nonpersistentDir+File.separatorChar+files[i])).delete();
    }	
  }
 
  /**
   * Returns a message out of the backstore.
   * 
   * @param storeId the StoreId associated with this entry.
   * @return the message.
   * @exception Exception if any I/O error occurs.
   */
  public Message getEntry(StoreId storeId)
    throws Exception
  {
    // The file must start with an int that createInstance uses to pick the message class, followed
    // by what readContent reads.
    DataInputStream stream = new DataInputStream(new FileInputStream(getFilename(storeId)));
    try
    {
      MessageImpl msg = MessageImpl.createInstance(stream.readInt());
      msg.readContent(stream);
      return msg;
    } finally
    {
      stream.close();
    }
  }

  /**
   * Return a sorted set of all persistent messages belonging to a given store name.
   * 
   * @param  storeName store name 
   * @return SortedSet of StoreId's.
   * @exception Exception if any I/O error occurs.
   */
  public SortedSet getEntries(String storeName)
    throws Exception
  {
    tempStoreName = storeName;
    // Only the persistent directory is scanned, so nonpersistent entries are never returned.
    String[] files = (new File(persistentDir)).list(this);
    SortedSet set = new TreeSet();
    for (int i=0;i<files.length;i++)
      set.add(new StoreId(files[i].substring(0,files[i].indexOf(".obj"))));
    return set;
  }

  /**
   * Set the persistent directory.
   * 
   * @param persistentDir directory name
   */
  public void setPersistentDir(String persistentDir)
  {
    this.persistentDir = persistentDir;
  }

  /**
   * Get the persistent directory.
   * 
   * @return directory name
   */
  public String getPersistentDir()
  {
    return persistentDir;
  }

  /**
   * Set the non persistent directory.
   * 
   * @param nonpersistentDir directory name
   */
  public void setNonpersistentDir(String nonpersistentDir)
  {
    this.nonpersistentDir = nonpersistentDir;
  }

  /**
   * Get the non persistent directory.
   * 
   * @return directory name
   */
  public String getNonpersistentDir()
  {
    return nonpersistentDir;
  }

  //******************************************************************************************
  //**  FilenameFilter
  //******************************************************************************************
  
  public boolean accept(File dir, String name)
  {
    // file names start with the store name followed by '_'
    return name.startsWith(tempStoreName+"_");
  }

  //******************************************************************************************
  //**  Object Methods
  //******************************************************************************************
 
  /**
   * Returns String representation of this object.
   */
  public String toString()
  {
    return "[ FileBackStore persistentDir="+persistentDir+" nonpersistentDir="+nonpersistentDir+" ]";
  }
	
}
