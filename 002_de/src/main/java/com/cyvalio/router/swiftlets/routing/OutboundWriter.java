package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.jms.smqp.KeepAliveRequest;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.net.Connection;
import com.cyvalio.swiftlet.net.NetworkSwiftlet;
import com.cyvalio.swiftlet.timer.event.TimerEvent;
import com.cyvalio.swiftlet.timer.event.TimerListener;
import com.cyvalio.swiftlet.trace.TraceSpace;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import de.tordera.toolset.dump.Dumpable;
import de.tordera.toolset.dump.Dumpalizer;
import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.ReplyHandler;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestHandler;

import java.io.DataOutputStream;

/**
 * Serializes replies, requests and keep-alive requests onto one router connection's output stream.
 */
public class OutboundWriter
  implements ReplyHandler, RequestHandler, TimerListener
{
  /**
   * A single keep-alive request instance is shared by all writers.
   */
  static KeepAliveRequest keepAliveRequest = new KeepAliveRequest();

  NetworkSwiftlet networkSwiftlet = null;
  TraceSwiftlet traceSwiftlet = null;
  TraceSpace traceSpace = null;
  Connection connection = null;
  DataOutputStream outStream;
  boolean closed = false;

/**
 * INTERNAL USE ONLY
 */
  OutboundWriter(Connection connection)
  {
    this.connection = connection;
    outStream = new DataOutputStream(connection.getOutputStream());
    networkSwiftlet = (NetworkSwiftlet)SwiftletManager.getInstance().getSwiftlet("sys$net");
    traceSwiftlet = (TraceSwiftlet)SwiftletManager.getInstance().getSwiftlet("sys$trace");
    traceSpace = traceSwiftlet.getTraceSpace("kernel");
  }

/**
 * INTERNAL USE ONLY
 */
  public void processObject(Object object)
  {
    if (closed)
      return;
    if (traceSpace.enabled) traceSpace.trace("sys$routing", "write object: "+object);
    try
    {
      // Synchronizing on the stream stops concurrent writers, such as the timer and the request
      // path, from interleaving bytes of different objects.
      synchronized (outStream)
      {
        Dumpalizer.dump(outStream,(Dumpable)object);
        outStream.flush();
      }
    }
    catch (Exception e)
    {
      // After the first write failure the connection is removed and every later object is silently
      // dropped.
      if (traceSpace.enabled) traceSpace.trace("sys$routing", "exception write object, exiting!: " + e);
      networkSwiftlet.getConnectionManager().removeConnection(connection);
      closed = true;
    }
  }

/**
 * Implement a reply handler to handle a reply.
 * @param reply reply to handle
 */
  public void performReply(Reply reply)
  {
    processObject(reply);
  }

/**
 * Implement a request handler to handle a request.
 * @param request request to handle
 */
  public void performRequest(Request request)
  {
    processObject(request);
  }
/**
 * Implement a timer listener action to handle a timer event.
 * @param event timer event
 */
  public void performTimeAction(TimerEvent event)
  {
    processObject(keepAliveRequest);
  }
}
