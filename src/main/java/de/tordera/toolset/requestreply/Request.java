package de.tordera.toolset.requestreply;

import de.tordera.toolset.dump.Dumpable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request: dispatched to the service of its dispatch id; when a reply is required, the reply
 * carries the request's number back to the registry that waits for it.
 */
public abstract class Request implements Dumpable
{
  int dispatchId = 0;
  int requestNumber = 0;
  boolean replyRequired = false;
  /**
   * Not part of the written content. It is set for requests that require a reply and is handed on
   * to their reply.
   */
  transient ReplyHandler replyHandler = null;

  protected Request(int dispatchId, boolean replyRequired)
  {
    this.dispatchId = dispatchId;
    this.replyRequired = replyRequired;
  }

  public int getDispatchId() { return dispatchId; }
  public void setDispatchId(int dispatchId) { this.dispatchId = dispatchId; }
  public int getRequestNumber() { return requestNumber; }
  public void setRequestNumber(int requestNumber) { this.requestNumber = requestNumber; }
  public boolean isReplyRequired() { return replyRequired; }
  public void setReplyRequired(boolean replyRequired) { this.replyRequired = replyRequired; }
  public void setReplyHandler(ReplyHandler replyHandler) { this.replyHandler = replyHandler; }

  /**
   * @return the reply to this request, numbered like it, to be sent with its send(); null for a
   * request that has no reply class
   */
  public Reply createReply()
  {
    // Subclass hook. It returns null when the request has no reply class.
    Reply reply = createReplyInstance();
    if (reply != null)
    {
      reply.setRequestNumber(requestNumber);
      // The reply goes back through the handler the request was dispatched with.
      reply.replyHandler = replyHandler;
    }
    return reply;
  }

  protected abstract Reply createReplyInstance();

  /**
   * Each request class calls the visitor method for its own class.
   */
  public abstract void accept(RequestVisitor visitor);

  /**
   * Field order must match readContent: dispatch id, number, reply flag.
   */
  public void writeContent(DataOutputStream out)
    throws IOException
  {
    out.writeInt(dispatchId);
    out.writeInt(requestNumber);
    out.writeBoolean(replyRequired);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    dispatchId = in.readInt();
    requestNumber = in.readInt();
    replyRequired = in.readBoolean();
  }

  public String toString()
  {
    return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + " [dispatchId=" + dispatchId
      + ", requestNumber=" + requestNumber + ", replyRequired=" + replyRequired + "]";
  }
}
