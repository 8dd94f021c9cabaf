package com.cyvalio.router.swiftlets.jms;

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
 * Writes the requests and replies of a JMS connection, in the order they come, on the thread pool
 * thread that runs it; compressed as int length and bytes when the connection is compressed. A
 * write failure closes the connection.
 */
public class OutboundWriter extends RunnableQueue
  implements RequestHandler, ReplyHandler
{
  JMSConnection connection = null;
  DataOutputStream out = null;
  boolean compress = false;

  OutboundWriter(JMSConnection connection, OutputStream out, boolean compress)
  {
    this.connection = connection;
    this.out = new DataOutputStream(out);
    this.compress = compress;
  }

  public void performRequest(Request request)
  {
    putObject(request);
  }

  public void performReply(Reply reply)
  {
    putObject(reply);
  }

  public boolean processObject(Object object)
  {
    try
    {
      if (compress)
      {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Dumpalizer.dump(new DataOutputStream(bytes), (Dumpable) object);
        byte[] b = Compressor.compress(bytes.toByteArray());
        out.writeInt(b.length);
        out.write(b);
      } else
        Dumpalizer.dump(out, (Dumpable) object);
      out.flush();
      return true;
    } catch (Exception e)
    {
      connection.close();
      return false;
    }
  }

  void setStopped()
  {
    stop();
  }
}
