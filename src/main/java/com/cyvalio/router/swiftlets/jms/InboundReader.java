package com.cyvalio.router.swiftlets.jms;

import com.cyvalio.jms.smqp.KeepAliveRequest;
import com.cyvalio.jms.smqp.SMQPFactory;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.trace.TraceSpace;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import de.tordera.toolset.dump.Dumpable;
import de.tordera.toolset.dump.DumpableFactory;
import de.tordera.toolset.dump.Dumpalizer;
import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestRegistry;
import de.tordera.toolset.requestreply.RequestServiceRegistry;

import de.tordera.toolset.util.Compressor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the inbound SMQP protocol data of a connection until the connection ends, then closes it.
 *
 */
public class InboundReader extends RequestServiceRegistry implements Runnable
{
  /**
   * One factory instance is shared by every reader.
   */
  static final DumpableFactory dumpableFactory = new SMQPFactory();

  LogSwiftlet logSwiftlet = null;
  TraceSwiftlet traceSwiftlet = null;
  TraceSpace traceSpace = null;
  String tracePrefix = null;
  RequestRegistry requestRegistry = null;
  JMSConnection connection = null;
  DataInputStream inStream = null;
  boolean compress = false;

  /**
   * Constructs an InboundReader.
   *
   * @param tracePrefix Trace prefix
   * @param connection the connection it reads for
   * @param in the input stream
   * @param requestRegistry RequestRegistry that receives the replies
   * @param compress whether each object comes compressed, as int length and bytes
   */
  InboundReader(String tracePrefix, JMSConnection connection, InputStream in, RequestRegistry requestRegistry, boolean compress)
  {
    this.tracePrefix = tracePrefix;
    this.connection = connection;
    this.inStream = new DataInputStream(in);
    this.compress = compress;
    this.requestRegistry = requestRegistry;
    // Overrides the assignment above. For example, a prefix "conn1" becomes "conn1/InboundReader".
    this.tracePrefix = tracePrefix+"/InboundReader";

    // Log and trace swiftlets must already be registered when a reader is constructed.
    logSwiftlet =  (LogSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$log");
    traceSwiftlet = (TraceSwiftlet)SwiftletManager.getInstance().getSwiftlet("sys$trace");
    traceSpace = traceSwiftlet.getTraceSpace("protocol");
  }

  /**
   * Will be called, if data is available. Dispatches requests and passes replies to the RequestRegistry.
   *
   * @param in the input stream
   * @throws IOException if an IO error occurs or an unknown object is received
   */
  public void dataAvailable(DataInputStream in) throws IOException
  {
    // Constructs one object from the stream per call.
    if (compress)
    {
      byte[] b = new byte[in.readInt()];
      in.readFully(b);
      in = new DataInputStream(new ByteArrayInputStream(Compressor.decompress(b)));
    }
    Dumpable d = Dumpalizer.construct(in,dumpableFactory);
    // The trace text is built only when the protocol trace space is enabled.
    if (traceSpace.enabled) traceSpace.trace("smqp","read object: "+d);
    // keep-alive requests are ignored
    if (d.getDumpId() != KeepAliveRequest.DUMP_ID)
    {
      // Requests go through the dispatch inherited from RequestServiceRegistry. Replies go to the
      // registry given at construction.
      if (d instanceof Request)
        dispatch((Request)d);
      else
      {
        if (d instanceof Reply)
        {
          requestRegistry.setReply((Reply) d);
        } else
        {
          // Any other class is traced, logged and then rethrown as an IOException; it is never
          // skipped.
          if (traceSpace.enabled) traceSpace.trace("smqp","unknown class received: "+d);
          logSwiftlet.logError("sys$jms",tracePrefix+": unknown class received: "+d);
          throw new IOException(tracePrefix+": unknown class received: "+d);
        }
      }
    }
  }

  /**
   * Reads until the connection ends, then closes the connection, which leaves the JMS swiftlet.
   */
  public void run()
  {
    try
    {
      for (;;)
        dataAvailable(inStream);
    } catch (Exception e)
    {
      if (traceSpace.enabled) traceSpace.trace("smqp",tracePrefix+": exception read object, exiting: "+e);
    }
    connection.close();
    JMSSwiftlet jmsSwiftlet = (JMSSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$jms");
    if (jmsSwiftlet != null)
      jmsSwiftlet.removeConnection(connection);
  }
}
