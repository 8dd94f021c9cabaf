/*
 * Opens a raw protocol socket to the router on PORT and turns the project's request and reply
 * classes into a blocking call API. call hands a request to the RequestRegistry, whose handler
 * writes it to the socket. A daemon reader thread decodes each incoming object: a Reply goes back
 * to the registry, which completes the waiting call, and an AsyncMessageDeliveryRequest is queued
 * in deliveries and acknowledged at once. startRouter writes a router.xml into a new temp
 * directory and starts the router in the current JVM.
 */
package com.cyvalio.router.swiftlets.jms;

import com.cyvalio.auth.ChallengeResponseFactoryImpl;
import com.cyvalio.jms.smqp.AsyncMessageDeliveryReply;
import com.cyvalio.jms.smqp.AsyncMessageDeliveryRequest;
import com.cyvalio.jms.smqp.AuthResponseRequest;
import com.cyvalio.jms.smqp.CreateSessionReply;
import com.cyvalio.jms.smqp.CreateSessionRequest;
import com.cyvalio.jms.smqp.GetAuthChallengeReply;
import com.cyvalio.jms.smqp.GetAuthChallengeRequest;
import com.cyvalio.jms.smqp.SMQPFactory;
import com.cyvalio.swiftlet.SwiftletManager;

import de.tordera.toolset.dump.Dumpable;
import de.tordera.toolset.dump.Dumpalizer;
import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestHandler;
import de.tordera.toolset.requestreply.RequestRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test helper: an SMQP connection to a router, speaking the project's request classes over a
 * socket, and the start of a test router with the JMS service.
 */
public class Wire {
  /**
   * The JMS listener in startRouter's config and the client socket both use this port, so only one
   * such router can run at a time.
   */
  public static final int PORT = 14001;

  final Socket socket;
  final DataOutputStream out;
  final RequestRegistry registry = new RequestRegistry(1);
  /**
   * The queue has no bound and is filled by the reader thread; tests poll it with a timeout.
   */
  public final BlockingQueue<AsyncMessageDeliveryRequest> deliveries = new LinkedBlockingQueue<AsyncMessageDeliveryRequest>();

  /** The swiftlets after sys$log that every test router has: trace, thread pool, timer, authentication (admin/secret), jndi. */
  public static final String BASE_SWIFTLETS = "<swiftlet name=\"sys$trace\" class=\"com.cyvalio.swiftlet.trace.TraceSwiftlet\"/>"
        + "<swiftlet name=\"sys$threadpool\" class=\"com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet\"/>"
        + "<swiftlet name=\"sys$timer\" class=\"com.cyvalio.router.swiftlets.timer.TimerSwiftletImpl\"/>"
        + "<swiftlet name=\"sys$authentication\" class=\"com.cyvalio.swiftlet.auth.AuthenticationSwiftlet\">"
        + "<users><user name=\"admin\" password=\"secret\"/></users></swiftlet>"
        + "<swiftlet name=\"sys$jndi\" class=\"com.cyvalio.swiftlet.jndi.JNDISwiftlet\"/>";

  /** Starts a router with queues orders and jobs, topic news, a JMS listener on PORT and management. */
  public static File startRouter(String name, String jmsAttributes) throws Exception {
    // Each call gets a new directory for the log, queue backstore and durable store, so no
    // messages carry over between tests.
    File store = Files.createTempDirectory("store").toFile();
    File config = new File(store, "router.xml");
    // jmsAttributes is spliced raw into the sys$jms element, so it must be well-formed attribute
    // text or empty.
    Files.write(config.toPath(), ("<router name=\"" + name + "\">"
        + "<swiftlet name=\"sys$log\" class=\"com.cyvalio.swiftlet.log.LogSwiftlet\" logfile=\"" + store + "/log\"/>"
        + BASE_SWIFTLETS
        + "<swiftlet name=\"sys$queuemanager\" class=\"com.cyvalio.router.swiftlets.queue.QueueManagerImpl\" backstore.directory=\""
        + store + "\"><queues><queue name=\"orders\"/><queue name=\"jobs\"/></queues></swiftlet>"
        + "<swiftlet name=\"sys$topicmanager\" class=\"com.cyvalio.router.swiftlets.topic.TopicManagerImpl\" durablestore.file=\""
        + store + "/durables.store\"><topics><topic name=\"news\"/></topics></swiftlet>"
        + "<swiftlet name=\"sys$jms\" class=\"com.cyvalio.router.swiftlets.jms.JMSSwiftlet\" " + jmsAttributes + ">"
        + "<listeners><listener name=\"plain\" port=\"" + PORT + "\"/></listeners></swiftlet>"
        + "<swiftlet name=\"sys$mgmt\" class=\"com.cyvalio.router.swiftlets.mgmt.MgmtSwiftlet\"/>"
        + "</router>").getBytes("UTF-8"));
    SwiftletManager.getInstance().startRouter(config.getPath());
    return config;
  }

  public Wire() throws Exception {
    socket = new Socket("127.0.0.1", PORT);
    out = new DataOutputStream(socket.getOutputStream());
    // The registry calls this handler to send each request, on the caller's thread.
    registry.setRequestHandler(new RequestHandler() {
      public void performRequest(Request request) {
        write(request);
      }
    });
    final DataInputStream in = new DataInputStream(socket.getInputStream());
    Thread reader = new Thread() {
      public void run() {
        SMQPFactory factory = new SMQPFactory();
        try {
          for (;;) {
            // Blocks until one whole object is read; once the socket closes this throws, the loop
            // ends and the thread finishes.
            Dumpable d = Dumpalizer.construct(in, factory);
            if (d instanceof Reply)
              registry.setReply((Reply) d);
            else if (d instanceof AsyncMessageDeliveryRequest) {
              AsyncMessageDeliveryRequest r = (AsyncMessageDeliveryRequest) d;
              deliveries.add(r);
              AsyncMessageDeliveryReply reply = new AsyncMessageDeliveryReply();
              // The reply echoes the delivery's request number so the router can match it to its
              // request.
              reply.setRequestNumber(r.getRequestNumber());
              reply.setOk(true);
              write(reply);
            }
          }
        } catch (Exception e) {
        }
      }
    };
    // A daemon thread doesn't keep the JVM alive when a test ends with the socket still open.
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * Both the caller's thread and the reader thread write here, and synchronizing keeps two dumps
   * from mixing their bytes on the stream.
   */
  synchronized void write(Dumpable d) {
    try {
      Dumpalizer.dump(out, d);
      out.flush();
    } catch (Exception e) {
    }
  }

  public Reply call(Request request) throws Exception {
    // Blocks until the reader thread passes back the matching reply.
    return registry.request(request);
  }

  /** Logs in; the reply of the response tells whether the password was right. */
  public Reply login(String user, String password) throws Exception {
    GetAuthChallengeReply challenge = (GetAuthChallengeReply) call(new GetAuthChallengeRequest(0, user));
    // A refused challenge is returned as it is, so the caller always gets a Reply to check.
    if (!challenge.isOk())
      return challenge;
    // The response is computed locally from the challenge and the password, and the router's reply
    // to it tells whether the login succeeded.
    return call(new AuthResponseRequest(0, new ChallengeResponseFactoryImpl().createResponse(challenge.getChallenge(), password)));
  }

  /** @return the dispatch id of a new session */
  public int session(boolean transacted, int ackMode) throws Exception {
    CreateSessionReply reply = (CreateSessionReply) call(new CreateSessionRequest(0, transacted, ackMode));
    // The router's exception is thrown instead of returning an id, so callers can use the result
    // directly.
    if (!reply.isOk())
      throw reply.getException();
    return reply.getSessionDispatchId();
  }

  public void close() throws Exception {
    // Closing the socket also ends the reader thread, since its blocked read then fails.
    socket.close();
  }
}
