package com.cyvalio.swiftlet.queue;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Messages put into a queue become visible at commit; rollback drops them.
 */
public class QueuePushTransaction
{
  /** The property that tells the login of the connection that sent a message. */
  public static final String LOGIN_ID = "JMS_CYVALIO_LOGINID";

  AbstractQueue queue = null;
  Object loginId = null;
  List messages = new ArrayList();
  boolean closed = false;

  QueuePushTransaction(AbstractQueue queue, Object loginId)
  {
    this.queue = queue;
    this.loginId = loginId;
  }

  public void putMessage(Message message)
    throws QueueException
  {
    if (closed)
      throw new QueueHandlerClosedException("transaction is closed");
    // Without a login id the message stays unmarked, and a noLocal subscription then cannot skip
    // it as its own.
    if (loginId != null)
    {
      try
      {
        message.setStringProperty(LOGIN_ID, loginId.toString());
      } catch (JMSException e)
      {
        throw new QueueException("unable to mark the message: " + e);
      }
    }
    messages.add(message);
  }

  public void commit()
    throws QueueException
  {
    if (closed)
      throw new QueueHandlerClosedException("transaction is closed");
    // The transaction is marked closed before the put, so a commit that throws cannot be committed
    // a second time.
    closed = true;
    // Messages are held in this list until here; nothing reaches the queue before commit.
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
