/*
 * Runs on its own thread, reading one object after another from a routing connection's input
 * stream and decoding each with a shared SMQP factory, optionally from length-prefixed compressed
 * frames. Requests are dispatched to the services registered through the inherited registry,
 * replies go to the request registry, and keep-alive requests are dropped. The first exception of
 * any kind ends the loop, after which the connection is handed to the routing connection manager.
 */
package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.jms.smqp.KeepAliveRequest;
import com.cyvalio.jms.smqp.SMQPFactory;
import com.cyvalio.swiftlet.SwiftletManager;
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
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class InboundReader extends RequestServiceRegistry implements Runnable
{
    static final DumpableFactory dumpableFactory = new SMQPFactory();

    TraceSwiftlet traceSwiftlet = null;
    TraceSpace traceSpace = null;
    String tracePrefix = null;
    RoutingConnection connection = null;
    RoutingConnectionManager connectionManager = null;
    DataInputStream inStream = null;
    RequestRegistry requestRegistry = null;
    /**
     * Must match how the peer writes: when true, every object arrives as an int length followed by
     * that many compressed bytes.
     */
    boolean compress = false;

    InboundReader(String prefix, RoutingConnection connection, InputStream inStream, RequestRegistry requestRegistry,
                  boolean compress)
    {
        this.tracePrefix = prefix;
        this.connection = connection;
        this.requestRegistry = requestRegistry;
        this.compress = compress;
        this.inStream = new DataInputStream(inStream);

        tracePrefix += "/InboundReader";
        // The trace swiftlet and the connection manager are looked up here, so both must exist
        // before a reader is constructed.
        traceSwiftlet = (TraceSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$trace");
        traceSpace = traceSwiftlet.getTraceSpace("kernel");
        connectionManager = RoutingSwiftletImpl.getConnectionManager();
    }

    public void run()
    {
        Dumpable dumpable = null;

        for (; ;)
        {
            try
            {
                dumpable = null;
                if (compress)
                {
                    // readInt takes four bytes, big-endian, as the length of the compressed frame.
                    int len = inStream.readInt();
                    byte b[] = readBytes(inStream, len);
                    byte ub[] = Compressor.decompress(b);
                    // The object is decoded from the uncompressed copy, not from the socket
                    // stream.
                    dumpable = Dumpalizer.construct(new DataInputStream(new ByteArrayInputStream(ub)), dumpableFactory);
                    if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix + ": compressed len: " + b.length + ", uncompressed len: " + ub.length);
                } else
                    dumpable = Dumpalizer.construct(inStream, dumpableFactory);
                if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix + ": read object: " + dumpable);
                switch (dumpable.getDumpId())
                {
                    // keep-alive requests are skipped
                    case KeepAliveRequest.DUMP_ID:
                        break;
                    default:
                        if (dumpable instanceof Request)
                            dispatch((Request) dumpable);
                        else if (dumpable instanceof Reply)
                            requestRegistry.setReply((Reply) dumpable);
                        else
                        {
                            if (traceSpace.enabled)
                                traceSpace.trace("sys$routing", tracePrefix + ": unknown class received: " + dumpable);
                        }
                        break;
                }
            } catch (Exception e)
            {
                if (traceSpace.enabled)
                    traceSpace.trace("sys$routing", tracePrefix + ": exception read object, exiting!: " + e);
                break;
            }
        }
        // Reached only after the loop breaks, so each run hands the connection over once.
        connectionManager.putObject(connection);
    }

    /**
     * Reads exactly len bytes, growing the output as data arrives instead of allocating len up
     * front. A len of 20000 is read in pieces of at most 8192 bytes, and a len of 0 returns an
     * empty array without reading.
     */
    private static byte[] readBytes(DataInputStream in, int len) throws IOException
    {
        if (len < 0)
            throw new IOException("invalid length: " + len);
        int chunk = Math.min(len, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte buf[] = new byte[chunk];
        int remaining = len;
        while (remaining > 0)
        {
            int n = in.read(buf, 0, Math.min(remaining, buf.length));
            // A stream that ends before len bytes throws EOFException, which run treats like any
            // other failure and stops.
            if (n < 0)
                throw new EOFException();
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
