package com.cyvalio.swiftlet.queue;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Message;

/**
 * Messages put into a queue become visible at commit; rollback drops them.
 */
public class QueuePushTransaction
{
  AbstractQueue queue = null;
  List messages = new ArrayList();
  boolean closed = false;

  QueuePushTransaction(AbstractQueue queue)
  {
    this.queue = queue;
  }

  public void putMessage(Message message)
    throws QueueException
  {
    if (closed)
      throw new QueueHandlerClosedException("transaction is closed");
    messages.add(message);
  }

  public void commit()
    throws QueueException
  {
    if (closed)
      throw new QueueHandlerClosedException("transaction is closed");
    closed = true;
    queue.putMessages(messages);
  }

  public void rollback()
    throws QueueException
  {
    closed = true;
    messages.clear();
  }

  public boolean isClosed()
  {
    return closed;
  }
}
