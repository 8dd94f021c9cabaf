package de.tordera.toolset.requestreply;

import java.util.ArrayList;

/**
 * The services of a connection by dispatch id: a service is added at the next free id (the end of
 * the list), and removing one leaves a hole. Requests are dispatched to the service of their
 * dispatch id; a request that requires a reply gets the reply handler to send it with.
 */
public class RequestServiceRegistry
{
  ArrayList services = new ArrayList();
  ReplyHandler replyHandler = null;

  public void setReplyHandler(ReplyHandler replyHandler)
  {
    this.replyHandler = replyHandler;
  }

  public synchronized int addRequestService(RequestService service)
  {
    services.add(service);
    // The new id equals getNextFreeDispatchId() as it was before the add.
    return services.size() - 1;
  }

  public synchronized int getNextFreeDispatchId()
  {
    return services.size();
  }

  public synchronized int getNumberServices()
  {
    return services.size();
  }

  public synchronized RequestService getRequestService(int dispatchId)
  {
    return dispatchId >= 0 && dispatchId < services.size() ? (RequestService) services.get(dispatchId) : null;
  }

  public synchronized void removeRequestService(int dispatchId)
  {
    if (dispatchId >= 0 && dispatchId < services.size())
      services.set(dispatchId, null);
  }

  public void dispatch(Request request)
  {
    if (request.isReplyRequired())
      request.setReplyHandler(replyHandler);
    RequestService service = getRequestService(request.getDispatchId());
    if (service != null)
      service.serviceRequest(request);
    else if (request.isReplyRequired())
    {
      // With no service, a failed reply is sent if the request requires one. Otherwise the request
      // is dropped.
      Reply reply = request.createReply();
      reply.setOk(false);
      reply.setException(new Exception("no service for dispatch id " + request.getDispatchId()));
      reply.send();
    }
  }
}
