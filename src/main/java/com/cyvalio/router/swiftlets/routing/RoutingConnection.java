/*
 * Accepts messages from one connected peer router and stores them in local queues, and keeps the
 * table of routes learned over that link. The constructor wires an OutboundWriter, a
 * RequestRegistry and an InboundReader over the socket's buffered streams and starts both on the
 * thread pool. Requests sent through the registry leave through the writer. Incoming requests
 * reach serviceRequest, whose replies go back through the writer. An optional timer sends
 * keep-alives until close() stops the timer, writer and socket, cancels pending requests and
 * closes the cached queue senders.
 */
package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.jms.MessageImpl;
import com.cyvalio.jms.smqp.KeepAliveRequest;
import com.cyvalio.jms.smqp.ProduceMessageRequest;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.queue.QueueException;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.queue.QueuePushTransaction;
import com.cyvalio.swiftlet.queue.QueueSender;
import com.cyvalio.swiftlet.queue.UnknownQueueException;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;
import com.cyvalio.swiftlet.timer.TimerSwiftlet;
import com.cyvalio.swiftlet.timer.event.TimerEvent;
import com.cyvalio.swiftlet.timer.event.TimerListener;
import com.cyvalio.swiftlet.trace.TraceSpace;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestRegistry;
import de.tordera.toolset.requestreply.RequestService;
import de.tordera.toolset.requestreply.TransportException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RoutingConnection
		implements RequestService, TimerListener {
	RoutingSwiftletImpl routingSwiftlet = null;
    // referenz auf swiftlets
	ThreadpoolSwiftlet threadpoolSwiftlet = null;
	TimerSwiftlet timerSwiftlet = null;
	QueueManager queueManager = null;
	TraceSwiftlet traceSwiftlet = null;
	TraceSpace traceSpace = null;
	boolean closed = false;
	Socket socket = null;
	InboundReader inboundReader = null;
	OutboundWriter outboundWriter = null;
	RequestRegistry requestRegistry = null;
	String tracePrefix = null;
	String routerName = null;
	/**
	 * Queue senders cached by queue name: each is created on the first store to that queue, reused
	 * afterwards, and closed and cleared in close().
	 */
	HashMap producers = new HashMap();
	/**
	 * Route infos keyed by RouteInfo.getKey(); every read and write is done under this map's own
	 * monitor.
	 */
	HashMap routeInfoTable = new HashMap();
	String connectionId = null;
	/**
	 * A value of 0 or less disables the keep-alive timer both when it is registered and when it is
	 * removed.
	 */
	long keepaliveInterval = 0;

	/**
 * create an RoutingConnection!, get references from swiftlet, build up socket, streams 
 * and writer, reader and registry than register this as RequestService and 
 * if the keepaive intervall greater 0, add it as so
 * @param routerName
 * @param socket
 * @param compress
 * @param keepaliveInterval
 * @exception Exception
 */
	RoutingConnection(String routerName, Socket socket, boolean compress, long keepaliveInterval) throws Exception {
		 this.routerName = routerName;
		this.socket = socket;
		this.keepaliveInterval = keepaliveInterval;

		 traceSwiftlet = (TraceSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$trace");
		threadpoolSwiftlet = (ThreadpoolSwiftlet)SwiftletManager.getInstance().getSwiftlet("sys$threadpool");
		timerSwiftlet = (TimerSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$timer");
		queueManager = (QueueManager)SwiftletManager.getInstance().getSwiftlet("sys$queuemanager");
		traceSpace = traceSwiftlet.getTraceSpace("kernel");

		 // Identifies the connection by remote host and port, e.g. host "alpha" and port 4100 give
		 // "alpha:4100"; toString() returns it and the manager uses it as the management entity
		 // name.
		 connectionId = socket.getInetAddress().getHostName() + ":" + socket.getPort();
		 String threadpoolName = "sys$routing/RoutingConnection, routerName="+routerName;
		 tracePrefix = "RoutingConnection, routerName="+routerName;

		// Eingehender Stream vom Client
		BufferedInputStream in = new BufferedInputStream( socket.getInputStream());

		// Ausgehender Stream zum Client
		BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream() );

        // erzeuge Writer und Reader an den Streams und den Registry
		outboundWriter = new OutboundWriter(tracePrefix, this, out, compress);
		// The registry hands outgoing requests to the writer, and the reader routes incoming
		// replies back to this registry. The reader also dispatches incoming requests to
		// serviceRequest and sends their replies through the writer.
		requestRegistry = new RequestRegistry(1);
		requestRegistry.setRequestHandler(outboundWriter);
		inboundReader = new InboundReader(tracePrefix, this, in, requestRegistry, compress);
		inboundReader.addRequestService(this);
		inboundReader.setReplyHandler(outboundWriter);

		// Writer and reader are started only after all the wiring above is complete, so neither
		// thread sees a half-built pipeline.
		threadpoolSwiftlet.run("sys$routing:connoutbound",threadpoolName+"/OutboundWriter", outboundWriter);


		threadpoolSwiftlet.run("sys$routing:conninbound", threadpoolName+"/InboundReader", inboundReader);

		// close() removes the listener with the same interval, so the two values must stay equal.
		if (keepaliveInterval > 0)
			timerSwiftlet.addTimerListener(keepaliveInterval, this, true);
	}

	public void performTimeAction(TimerEvent event) {
		if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix + ": Sending Keep Alive Message");
		// Sent through the writer directly rather than through the registry, so no reply is
		// awaited.
		outboundWriter.performRequest(new KeepAliveRequest());
	}

	String getRouterName() {
		return routerName;
	}

	/**
	 * Returns false when a route with the same key already existed; the new entry still replaces
	 * the old one.
	 */
	boolean addRouteInfo(RouteInfo routeInfo) {
		boolean added = true;
		synchronized (routeInfoTable) {
			if (routeInfoTable.put(routeInfo.getKey(), routeInfo) != null)
				added = false;
			if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix + ": addRouteInfo, routeInfo=" + routeInfo + ", routeInfoTable=" + routeInfoTable);
		}
		return added;
	}

	void removeRouteInfo(String key) {
		synchronized (routeInfoTable) {
			if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix + ": removeRouteInfo, before, key=" + key + ", routeInfoTable=" + routeInfoTable);
			routeInfoTable.remove(key);
			if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix + ": removeRouteInfo, after, key=" + key + ", routeInfoTable=" + routeInfoTable);
		}
	}

	/**
	 * Returns a snapshot in the map's iteration order; with clear set, the table is emptied in the
	 * same locked step, so no route added in between is lost.
	 */
	RouteInfo[] getRouteInfos(boolean clear) {
		RouteInfo carray[] = null;
		RouteInfo entry = null;
		synchronized (routeInfoTable) {	
			carray = new RouteInfo[routeInfoTable.size()];
			int count = 0;
			Iterator iter = routeInfoTable.entrySet().iterator();
			for (; iter.hasNext();) {
				Map.Entry mapEntry = (Map.Entry) iter.next();
				entry = (RouteInfo) mapEntry.getValue();
				carray[count++] = entry;
			}
			if (clear)
				routeInfoTable.clear();
		}
		return carray;
	}

	/**
	 * Each message is pushed in its own transaction that is committed immediately. Queue errors
	 * propagate to serviceRequest, which picks the fallback.
	 */
	private void storeMessage(String queueName, MessageImpl msg) throws Exception {
		QueueSender sender = (QueueSender) producers.get(queueName);
		if (sender == null) {
			sender = queueManager.createQueueSender(queueName, null);
			producers.put(queueName, sender);
		}
		QueuePushTransaction transaction = sender.createTransaction();
		transaction.putMessage(msg);
		transaction.commit();
	}

	/**
	* Service an incoming ProduceMessageRequest and sends a OK reply, or a failed one when neither
	* its queue nor the unroutable queue could store the message
	* @param req
	*/
	public void serviceRequest(Request req) {
		ProduceMessageRequest r = (ProduceMessageRequest)req;
		Reply reply = r.createReply();
		MessageImpl msg = r.getMessage();

		// Serializes all stores over this connection, which also guards the unsynchronized
		// producers map.
		synchronized (producers) {
			String queueName = null;
			try {
				//	remove the two cyvalio messages propertie (sid)
				msg.removeProperty("JMS_CYVALIO_SID");
				msg.removeProperty("JMS_CYVALIO_ASID");

				if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix + ": serviceRequest, msg=" + msg);
				// Messages for the local router go to their destination queue. Otherwise they are
				// forwarded to a per-router queue, e.g. destination router "r2" gives "rt$r2".
				String dr = msg.getDestRouter();
				// compare with the routername of the SwiftletManager
				if (dr.equals(SwiftletManager.getInstance().getRouterName()))
					queueName = msg.getDestQueue();
				else
					queueName = "rt$" + msg.getDestRouter();

				storeMessage(queueName, msg);
			} catch (UnknownQueueException e) {
				// A missing temporary queue means the message is dropped silently and the reply
				// still reports success.
				if (queueManager.isTemporaryQueue(queueName)) {
					if (traceSpace.enabled)
						traceSpace.trace("sys$routing", tracePrefix + ": serviceRequest, UnknownQueueException on tempQueue, forget it");
				} else {
					if (traceSpace.enabled)
						traceSpace.trace("sys$routing",
								tracePrefix + ": serviceRequest, UnknownQueueException=" + e + ", storing in " + "unroutable");
					try {
						// Records the failure text on the message before moving it to the
						// "unroutable" queue.
						msg.setStringProperty("JMS_CYVALIO_UR_REASON", e.toString());
						storeMessage("unroutable", msg);
					} catch (Exception e2) {
						reply.setException(e2);
					}
				}
			} catch (QueueException e) {
				if (queueManager.isTemporaryQueue(queueName)) {
					if (traceSpace.enabled)
						traceSpace.trace("sys$routing", tracePrefix + ": serviceRequest, QueueException on tempQueue, forget it");
				} else {
					if (traceSpace.enabled)
						traceSpace.trace("sys$routing", tracePrefix + ": serviceRequest, QueueException=" + e + ", storing in " + "unroutable");
					try {
						msg.setStringProperty("JMS_CYVALIO_UR_REASON", e.toString());
						storeMessage("unroutable", msg);
					} catch (Exception e2) {
						reply.setException(e2);
					}
				}
			} catch (Exception e) {
				if (traceSpace.enabled)
					traceSpace.trace("sys$routing",
							tracePrefix + ": exception during serviceRequest=" + e + ", storing in " + "unroutable");
				try {
					msg.setStringProperty("JMS_CYVALIO_UR_REASON", e.toString());
					storeMessage("unroutable", msg);
				} catch (Exception e2) {
					reply.setException(e2);
				}
			}
		}

		// The reply fails only when the fallback store into "unroutable" also failed, because only
		// that path sets an exception.
		reply.setOk(reply.getException() == null);
		reply.send();
	}

	boolean isClosed() {
		return closed;
	}

	/**
	 * Idempotent: the closed flag makes second and later calls return at once.
	 */
	void close() {
		if (closed)
			return;
		closed = true;
		if (traceSpace.enabled) traceSpace.trace("sys$routing", tracePrefix + ": closing connection");
		if (keepaliveInterval > 0)
			timerSwiftlet.removeTimerListener(keepaliveInterval, this);
		outboundWriter.setStopped();
		try {
			socket.close();
		} catch (Exception ignored) {
		}
		// Pending requests are failed after the socket is closed, so waiters are released with a
		// transport error rather than left blocking.
		requestRegistry.cancelAllRequests(new TransportException("closing connection: " + tracePrefix));
		if (producers.size() > 0) {
			for (Iterator i = producers.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				QueueSender sender = (QueueSender) entry.getValue();
				try {
					sender.close();
				} catch (Exception ignored) {
				}
			}
			producers.clear();
		}
	}

	/**
	 * Blocks in the registry until the peer replies; any exception from the registry is swallowed,
	 * so the caller then receives null.
	 */
	public Reply request(Request request) throws Exception {
		if (closed)
			throw new Exception("RoutingConnection is closed");
		Reply reply = null;

		try {
			reply = requestRegistry.request(request);
		} catch (Exception e) {}
		return reply;
	}

	public String toString() {
		return connectionId;
	}
}
