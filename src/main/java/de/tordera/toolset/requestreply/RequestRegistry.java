package de.tordera.toolset.requestreply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends requests through the request handler and waits for their replies: each request that
 * requires a reply gets a number, and the reply with that number wakes its waiter.
 */
public class RequestRegistry
{
  long timeout = 0;
  RequestHandler requestHandler = null;
  Map pending = new HashMap();
  /**
   * Guarded by this. It wraps to negative numbers after Integer.MAX_VALUE.
   */
  int nextNumber = 0;

  /** A request waiting for its reply. */
  static class Waiter
  {
    Request request = null;
    Reply reply = null;

    Waiter(Request request)
    {
      this.request = request;
    }
  }

  /**
   * @param timeoutMinutes how long a request waits for its reply, in minutes
   */
  public RequestRegistry(int timeoutMinutes)
  {
    // The long factor prevents int overflow. For example, 2 minutes gives 120000 ms. With 0 there
    // is no waiting at all.
    this.timeout = timeoutMinutes * 60000L;
  }

  public void setRequestHandler(RequestHandler requestHandler)
  {
    this.requestHandler = requestHandler;
  }

  /**
   * Sends the request; returns its reply, or null at once when it requires none.
   */
  public Reply request(Request request)
    throws TimeoutException
  {
    if (!request.isReplyRequired())
    {
      requestHandler.performRequest(request);
      return null;
    }
    Waiter waiter = new Waiter(request);
    Integer number;
    synchronized (this)
    {
      number = new Integer(nextNumber++);
      request.setRequestNumber(number.intValue());
      // Registered before sending, so a reply that comes at once still finds its waiter.
      pending.put(number, waiter);
    }
    requestHandler.performRequest(request);
    synchronized (waiter)
    {
      long end = System.currentTimeMillis() + timeout;
      // The remaining time is recomputed after each wakeup, so spurious wakeups do not extend the
      // total wait.
      for (long wait = timeout; waiter.reply == null && wait > 0; wait = end - System.currentTimeMillis())
      {
        try
        {
          waiter.wait(wait);
        } catch (InterruptedException e)
        {
          // An interrupt ends the wait. Without a reply by then, the request ends with
          // TimeoutException.
          break;
        }
      }
    }
    synchronized (this)
    {
      // Removed in every case, so a reply that comes late is dropped by setReply.
      pending.remove(number);
    }
    if (waiter.reply == null)
      throw new TimeoutException("no reply to " + request + " within " + timeout + " ms");
    return waiter.reply;
  }

  /**
   * Wakes the waiter of the reply's request; a reply nobody waits for is dropped.
   */
  public void setReply(Reply reply)
  {
    Waiter waiter;
    synchronized (this)
    {
      // Removed under this lock and notified under the waiter's lock, so the two locks are never
      // held together.
      waiter = (Waiter) pending.remove(new Integer(reply.getRequestNumber()));
    }
    if (waiter != null)
    {
      synchronized (waiter)
      {
        waiter.reply = reply;
        waiter.notifyAll();
      }
    }
  }

  /**
   * Answers every waiting request with a failed reply carrying the exception.
   */
  public void cancelAllRequests(Exception exception)
  {
    List waiters;
    synchronized (this)
    {
      // Copied, so setReply can remove entries while the waiters are answered.
      waiters = new ArrayList(pending.values());
    }
    for (int i = 0; i < waiters.size(); i++)
    {
      Reply reply = ((Waiter) waiters.get(i)).request.createReply();
      reply.setOk(false);
      reply.setException(exception);
      setReply(reply);
    }
  }
}
