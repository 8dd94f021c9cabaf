package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.jms.smqp.KeepAliveRequest;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.timer.event.TimerEvent;
import com.cyvalio.swiftlet.timer.event.TimerListener;
import com.cyvalio.swiftlet.trace.TraceSpace;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import de.tordera.toolset.dump.Dumpable;
import de.tordera.toolset.dump.Dumpalizer;
import de.tordera.toolset.queue.RunnableQueue;
import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.ReplyHandler;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestHandler;
import de.tordera.toolset.util.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Serializes replies, requests and keep-alive requests onto one router connection's output stream,
 * in the order they come, on the thread pool thread that runs it. A compressed connection gets
 * each object as int length and compressed bytes.
 */
public class OutboundWriter extends RunnableQueue
  implements ReplyHandler, RequestHandler, TimerListener
{
  /**
   * A single keep-alive request instance is shared by all writers.
   */
  static KeepAliveRequest keepAliveRequest = new KeepAliveRequest();

  TraceSwiftlet traceSwiftlet = null;
  TraceSpace traceSpace = null;
  RoutingConnection connection = null;
  DataOutputStream outStream;
  boolean compress = false;
  boolean closed = false;

/**
 * INTERNAL USE ONLY
 */
  OutboundWriter(String tracePrefix, RoutingConnection connection, OutputStream out, boolean compress)
  {
    this.connection = connection;
    this.compress = compress;
    outStream = new DataOutputStream(out);
    traceSwiftlet = (TraceSwiftlet)SwiftletManager.getInstance().getSwiftlet("sys$trace");
    traceSpace = traceSwiftlet.getTraceSpace("kernel");
  }

/**
 * INTERNAL USE ONLY
 */
  public boolean processObject(Object object)
  {
    if (closed)
      return false;
    if (traceSpace.enabled) traceSpace.trace("sys$routing", "write object: "+object);
    try
    {
      // Synchronizing on the stream stops concurrent writers, such as the timer and the request
      // path, from interleaving bytes of different objects.
      synchronized (outStream)
      {
        if (compress)
        {
          // the inverse of the reader's framing: int length, then the compressed bytes
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          Dumpalizer.dump(new DataOutputStream(bytes),(Dumpable)object);
          byte b[] = Compressor.compress(bytes.toByteArray());
          outStream.writeInt(b.length);
          outStream.write(b);
        } else
          Dumpalizer.dump(outStream,(Dumpable)object);
        outStream.flush();
      }
    }
    catch (Exception e)
    {
      // After the first write failure the connection is removed and every later object is silently
      // dropped.
      if (traceSpace.enabled) traceSpace.trace("sys$routing", "exception write object, exiting!: " + e);
      RoutingSwiftletImpl.getConnectionManager().removeConnection(connection);
      closed = true;
    }
    return !closed;
  }

/**
 * Implement a reply handler to handle a reply.
 * @param reply reply to handle
 */
  public void performReply(Reply reply)
  {
    putObject(reply);
  }

/**
 * Implement a request handler to handle a request.
 * @param request request to handle
 */
  public void performRequest(Request request)
  {
    putObject(request);
  }
/**
 * Implement a timer listener action to handle a timer event.
 * @param event timer event
 */
  public void performTimeAction(TimerEvent event)
  {
    putObject(keepAliveRequest);
  }

/**
 * Ends the writer; what is still queued is not written.
 */
  void setStopped()
  {
    stop();
  }
}
