package com.cyvalio.router.swiftlets.queue;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.Message;

/**
 * Keeps up to size messages of a queue in memory, the least recently used leaving first.
 * Persistent messages are written to the back store when they are put; non-persistent ones only
 * when they leave the memory.
 */
public class Cache
{
  int size = 0;
  BackStore store = null;
  /**
   * The third argument orders entries by access, so get moves an entry to the end and iteration
   * starts at the least recently used.
   */
  LinkedHashMap messages = new LinkedHashMap(16, 0.75f, true);

  public Cache(int size, BackStore store)
  {
    this.size = size;
    this.store = store;
  }

  public synchronized void setSize(int size)
  {
    this.size = size;
    try
    {
      shrink();
    } catch (Exception ignored)
    {
    }
  }

  public synchronized void put(StoreId storeId, Message message)
    throws Exception
  {
    // A persistent message is written before it is cached, so if the write throws it is not kept
    // in memory.
    if (storeId.isPersistent())
      store.add(storeId, message);
    messages.put(storeId, message);
    shrink();
  }

  public synchronized Message get(StoreId storeId)
    throws Exception
  {
    Message message = (Message) messages.get(storeId);
    if (message == null)
    {
      message = store.getEntry(storeId);
      messages.put(storeId, message);
      shrink();
    }
    return message;
  }

  public synchronized void remove(StoreId storeId)
    throws Exception
  {
    messages.remove(storeId);
    store.remove(storeId);
  }

  public synchronized void clear()
  {
    // Only memory is emptied. Non-persistent messages held here are not written to the back store.
    messages.clear();
  }

  private void shrink()
    throws Exception
  {
    // Evicts from the least recently used end until at most size remain, so size 0 empties the
    // memory. A non-persistent message is written out first, and if that throws it stays.
    for (Iterator iter = messages.entrySet().iterator(); messages.size() > size && iter.hasNext();)
    {
      Map.Entry e = (Map.Entry) iter.next();
      StoreId storeId = (StoreId) e.getKey();
      if (!storeId.isPersistent())
        store.add(storeId, (Message) e.getValue());
      iter.remove();
    }
  }
}
