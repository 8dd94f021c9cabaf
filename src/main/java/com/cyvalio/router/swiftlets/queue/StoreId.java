package com.cyvalio.router.swiftlets.queue;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
 * An StoreId is a unique identifier of a message in a queue.
 * 
 */

public class StoreId implements Comparable
{
  /**
   * Last token of an id string, chosen by the persistence flag.
   */
  public static final String EXT_PERSISTENT = "P";
  public static final String EXT_NONPERSISTENT = "NP";

  String  storeName = null;
  int priority = 0;
  long time = 0;
  boolean persistent = false;
  boolean locked = false;
  long expiration = 0;
  long extension = 0;

  /**
   * Extension and expiration are zero-padded to 12 digits, e.g. 42 becomes "000000000042".
   * Priority and time are not padded.
   */
  static DecimalFormat format = new DecimalFormat("000000000000");
  String storeIdString = null;

  /**
   * Constructs a StoreId with the given storeId String 
   * (e.g. from a filename).
   * 
   * @param storeIdString is the storeId String 
   */
  public StoreId(String storeIdString)
  {
    StringTokenizer t = new StringTokenizer(storeIdString,"_.");
    storeName = t.nextToken();
    priority = Integer.parseInt(t.nextToken());
    time = Long.parseLong(t.nextToken());
    extension = Long.parseLong(t.nextToken());
    expiration = Long.parseLong(t.nextToken());
    persistent = t.nextToken().equals(EXT_PERSISTENT);
    // Rebuilding reformats the fields, so the stored string may differ from the input if its
    // padding differed.
    createStoreIdString();
  }

  /**
   * Constructs a StoreId
   * 
   * @param storeName is the name of the store (e.g. a queuename)
   * @param persistent true if this message is persistent
   * @param priority priority (JMS) of the message
   * @param time in millis of this message
   */
  public StoreId(String storeName, boolean persistent, int priority, long time)
  {
    this(storeName,persistent,priority,time,0,0);
  }

  /**
   * Constructs a StoreId. 
   * 
   * @param storeName is the name of the store (e.g. a queuename)
   * @param persistent true if this message is persistent
   * @param priority priority (JMS) of the message
   * @param time in millis of this message
   * @param expiration time in millis, when this message expires (or 0)
   * @param extension second time to discriminate the messages 
   * (e.g. the time the message was added to the actual queue)
   */
  public StoreId(String storeName, boolean persistent, int priority, long time, long expiration, long extension)
  {
    this.storeName = storeName;
    this.persistent = persistent;
    this.priority = priority;
    this.time = time;
    this.expiration = expiration;
    this.extension = extension;
    createStoreIdString();
  }

  /**
   * Set the store name.
   * 
   * @param storeName store name (e.g. queuename).
   */
  public void setStoreName(String storeName)
  {
    this.storeName = storeName;
    createStoreIdString();
  }

  /**
   * Get the store name.
   * 
   * @return store name.
   */
  public String getStoreName()
  {
    return storeName;
  }

  /**
   * Set the priority
   * 
   * @param priority
   */
  public void setPriority(int priority)
  {
    this.priority = priority;
    createStoreIdString();
  }

  /**
   * Return the priority.
   * 
   * @return priority.
   */
  public int getPriority()
  {
    return priority;
  }

  /**
   * Set the time.
   * 
   * @param time in millis
   */
  public void setTime(long time)
  {
    this.time = time;
    createStoreIdString();
  }

  /**
   * Return the time.
   * 
   * @return time in millis.
   */
  public long getTime()
  {
    return time;
  }

  /**
   * Set the persistence flag.
   * 
   * @param persistent
   */
  public void setPersistent(boolean persistent)
  {
    this.persistent = persistent;
    createStoreIdString();
  }

  /**
   * Returns the persistence flag.
   * 
   * @return persistent
   */
  public boolean isPersistent()
  {
    return persistent;
  }

  /**
   * Set the locked flag.
   * 
   * @param locked
   */
  public void setLocked(boolean locked)
  {
    // The locked flag is not part of the id string and does not affect ordering.
    this.locked = locked;
  }

  /**
   * Returns the locked flag.
   * 
   * @return locked
   */
  public boolean isLocked()
  {
    return locked;
  }

  /**
   * Set the expiration time.
   * 
   * @param expiration time in millis, when this message expires (or 0)
   */
  public void setExpiration(long expiration)
  {
    this.expiration = expiration;
    createStoreIdString();
  }

  /**
   * Returns the expiration time.
   * 
   * @return expiration time in millis, when this message expires (or 0)
   */
  public long getExpiration()
  {
    return expiration;
  }

  /**
   * Sets the extension.
   * 
   * @param extension second time to discriminate the messages 
   * (e.g. the time the message was added to the actual queue)
   */
  public void setExtension(long extension)
  {
    // The string is rebuilt only when the value actually changes.
    if (this.extension != extension)
    {
      this.extension = extension;
      createStoreIdString();
    }
  }

  /**
   * Returns the extension.
   * 
   * @return extension second time to discriminate the messages 
   * (e.g. the time the message was added to the actual queue)
   */
  public long getExtension()
  {
    return extension;
  }

  /**
   * Every setter of a field used here must call this method, because toString returns the cached
   * string.
   */
  private void createStoreIdString()
  {
    storeIdString =
      storeName+"_"+
      priority+"_"+
      time+"_"+
      format.format(extension)+"_"+
      format.format(expiration)+"_"+
      (persistent?EXT_PERSISTENT:EXT_NONPERSISTENT);
  }

  /**
   * Returns a string representation of this object.
   * @return string representation of this object.
   */
  
  public String toString()
  {
    return storeIdString;
  }

  /**
   * Compares this storeId to a given storeId by their string representations.
   * Returns a negative integer, zero, or a positive integer 
   * as this storeId is less than, equal to, or greater than 
   * the given storeId.
   */
	
  public int compareTo(Object obj)
  {
    return toString().compareTo(((StoreId)obj).toString());		
  }

}
