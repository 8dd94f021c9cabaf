package com.cyvalio.router.swiftlets.queue;

import java.util.SortedSet;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Where the messages of the queues are kept: persistent ones until they are removed, and
 * non-persistent ones that the cache swaps out.
 */
public abstract class BackStore
{
  public abstract StoreId add(String storeName, Message message)
    throws Exception;

  /**
   * Stores under a StoreId the caller already holds, as Cache does when it writes a message.
   */
  public abstract void add(StoreId storeId, Message message)
    throws Exception;

  public abstract void remove(StoreId storeId)
    throws Exception;

  public abstract void removeAll(String storeName)
    throws Exception;

  public abstract Message getEntry(StoreId storeId)
    throws Exception;

  /**
   * @return the StoreIds of the persistent messages of the store name
   */
  public abstract SortedSet getEntries(String storeName)
    throws Exception;

  /**
   * @return the StoreId of a message of the store name, from its delivery mode, priority,
   * timestamp and expiration
   */
  protected StoreId createStoreId(String storeName, Message message, int extension)
    throws JMSException
  {
    // Persistence comes only from the delivery mode. The extension is passed through unchanged,
    // and FileBackStore.add(String, Message) passes 0.
    return new StoreId(storeName, message.getJMSDeliveryMode() == DeliveryMode.PERSISTENT, message.getJMSPriority(),
                       message.getJMSTimestamp(), message.getJMSExpiration(), extension);
  }
}
