/*
 * Runs one accepted client socket as the connection-level endpoint of the SMQP protocol. The
 * constructor looks up the swiftlets it needs and wraps the socket streams. It wires an
 * OutboundWriter as request handler of a RequestRegistry, and an InboundReader that hands inbound
 * requests to its registered request services, then starts both on threadpools. The connection
 * registers itself as service 0, and serviceRequest passes each request to the connection pool,
 * where the inner ConnectionVisitor handles it and sends the reply. Login is a two-step exchange:
 * a challenge request stores userName and challenge, and the response request checks them and sets
 * authenticated, which most handlers require. Sessions become further request services, and
 * temporary queues created here are tracked so close can delete them.
 */
package com.cyvalio.router.swiftlets.jms;

import com.cyvalio.auth.ChallengeResponseFactory;
import com.cyvalio.jms.ConnectionMetaDataImpl;
import com.cyvalio.jms.smqp.AuthResponseReply;
import com.cyvalio.jms.smqp.AuthResponseRequest;
import com.cyvalio.jms.smqp.CloseConsumerRequest;
import com.cyvalio.jms.smqp.CloseSessionReply;
import com.cyvalio.jms.smqp.CloseSessionRequest;
import com.cyvalio.jms.smqp.ConnectionStartRequest;
import com.cyvalio.jms.smqp.ConnectionStopReply;
import com.cyvalio.jms.smqp.ConnectionStopRequest;
import com.cyvalio.jms.smqp.CreateQueueReply;
import com.cyvalio.jms.smqp.CreateQueueRequest;
import com.cyvalio.jms.smqp.CreateSessionReply;
import com.cyvalio.jms.smqp.CreateSessionRequest;
import com.cyvalio.jms.smqp.CreateTmpQueueReply;
import com.cyvalio.jms.smqp.CreateTmpQueueRequest;
import com.cyvalio.jms.smqp.DeleteTmpQueueReply;
import com.cyvalio.jms.smqp.DeleteTmpQueueRequest;
import com.cyvalio.jms.smqp.GetAuthChallengeReply;
import com.cyvalio.jms.smqp.GetAuthChallengeRequest;
import com.cyvalio.jms.smqp.GetClientIdReply;
import com.cyvalio.jms.smqp.GetClientIdRequest;
import com.cyvalio.jms.smqp.GetMetaDataReply;
import com.cyvalio.jms.smqp.GetMetaDataRequest;
import com.cyvalio.jms.smqp.KeepAliveRequest;
import com.cyvalio.jms.smqp.SMQPVisitorAdapter;
import com.cyvalio.jms.smqp.SetClientIdReply;
import com.cyvalio.jms.smqp.SetClientIdRequest;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.auth.ActiveLogin;
import com.cyvalio.swiftlet.auth.AuthenticationException;
import com.cyvalio.swiftlet.auth.AuthenticationSwiftlet;
import com.cyvalio.swiftlet.jndi.JNDISwiftlet;
import com.cyvalio.swiftlet.log.LogSwiftlet;
import com.cyvalio.swiftlet.queue.QueueManager;
import com.cyvalio.swiftlet.threadpool.DataRunnable;
import com.cyvalio.swiftlet.threadpool.RunnableThreadPool;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;
import com.cyvalio.swiftlet.timer.TimerSwiftlet;
import com.cyvalio.swiftlet.timer.event.TimerEvent;
import com.cyvalio.swiftlet.timer.event.TimerListener;
import com.cyvalio.swiftlet.trace.TraceSpace;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;
import com.cyvalio.util.SwiftUtilities;

import de.tordera.toolset.requestreply.GenericRequest;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestRegistry;
import de.tordera.toolset.requestreply.RequestService;
import de.tordera.toolset.requestreply.TransportException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

import javax.jms.InvalidDestinationException;

/**
 *  This class takes an accepted socket connection and creates an
 *  inbound and outbound reader and writer. It creates a
 * request registry instance
 * where inbound and outbound JMSRequest will be linked together.
 * It also implements as initial request service the entry point for JMSRequests
 * to get started (from the reader). So this class functions a request service
 * for an InboundReader und a request handler for an OutboundWriter.
 * It maintains a list for all created JMSSessions and manages as well the
 * clientId setting and the creation of temp queues for request/reply.
 * 
 */
public class JMSConnection
  implements RequestService, TimerListener
{
  JMSSwiftlet jmsSwiftlet = null;
  JNDISwiftlet jndiSwiftlet = null;
  AuthenticationSwiftlet authSwiftlet = null;
  ThreadpoolSwiftlet threadpoolSwiftlet = null;
  TimerSwiftlet timerSwiftlet = null;
  QueueManager queueManager = null;
  LogSwiftlet logSwiftlet = null;
  TraceSwiftlet traceSwiftlet = null;
  TraceSpace traceSpace = null;

  Socket socket = null;
  /**
   * Set once by close and never reset. The pooled runnables in serviceRequest read it, so requests
   * still queued at close time are dropped.
   */
  boolean closed = false;
  /**
   * Holds the state of the last start or stop request. A session created later is started or
   * stopped to match it.
   */
  boolean started = false;

  InboundReader inboundReader = null;
  OutboundWriter outboundWriter = null;
  RequestRegistry requestRegistry = null;
  ActiveLogin activeLogin = null;

  String tracePrefix = null;
  String tpPrefix = null;

  /**
   * Names of the temporary queues created through this connection. Delete requests are accepted
   * only for names in this list, and close deletes every entry.
   */
  ArrayList tmpQueues = new ArrayList();
  boolean compress = false;
  ConnectionVisitor visitor = null;

  /**
   * Stays null until a SetClientIdRequest succeeds. Close removes a non-null value from the
   * JMSSwiftlet again.
   */
  String clientId = null;
  /**
   * Becomes true only after visitAuthResponseRequest verifies the response. Every handler but
   * start, stop, the two auth steps and generic requests checks it first.
   */
  boolean authenticated = false;
  String userName = null;
  /**
   * Challenge produced by the latest GetAuthChallengeRequest. The following AuthResponseRequest is
   * verified against it.
   */
  Serializable challenge = null;
  String connectionId = null;
  Entity connectionEntity = null;
  EntityList tmpQueueEntityList = null;
  EntityList sessionEntityList = null;
  /**
   * A value of 0 or below disables the keep-alive timer, both in the constructor and in close.
   */
  long keepaliveInterval = 0;
  RunnableThreadPool connectionTP = null;
    
  JMSConnection(Entity con, Socket socket, boolean compress, long keepaliveInterval)
    throws Exception
  {
    connectionEntity = con;
    tmpQueueEntityList = (EntityList)con.getEntity("tempqueues");
    sessionEntityList = (EntityList)con.getEntity("sessions");
    
    this.socket = socket;
    this.compress = compress;
    this.keepaliveInterval = keepaliveInterval;

    // Identifies the connection in traces, thread names and toString. A client on remote port
    // 51234 gives the host name followed by ":51234".
    connectionId = socket.getInetAddress().getHostName()+":"+socket.getPort();

    visitor = new ConnectionVisitor();

    jmsSwiftlet = (JMSSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$jms");
    jndiSwiftlet = (JNDISwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$jndi");
    traceSwiftlet = (TraceSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$trace");
    logSwiftlet = (LogSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$log");
    authSwiftlet = (AuthenticationSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$authentication");
    threadpoolSwiftlet = (ThreadpoolSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$threadpool");
    timerSwiftlet = (TimerSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$timer");
    queueManager = (QueueManager) SwiftletManager.getInstance().getSwiftlet("sys$queuemanager");
    connectionTP = threadpoolSwiftlet.getPoolForThreadName("sys$jms:connsvc");

    traceSpace = traceSwiftlet.getTraceSpace("kernel");
    tpPrefix = "sys$jms/Connection " + connectionId;
    tracePrefix = "sys$jms/Connection " + connectionId;

    BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
    BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());

    // Requests registered in the registry are handed to this writer for sending. The reader gets
    // the same writer as reply handler, so replies to inbound requests leave through it too.
    outboundWriter = new OutboundWriter(this,out,compress);
    requestRegistry = new RequestRegistry(1);
    requestRegistry.setRequestHandler(outboundWriter);

    inboundReader = new InboundReader(tracePrefix,this,in,requestRegistry,compress);
    // This is the first service added, so the connection occupies dispatch index 0. close and
    // setStarted rely on sessions starting at index 1.
    inboundReader.addRequestService(this);
    inboundReader.setReplyHandler(outboundWriter);

    // Writer and reader run on their own pool threads, so the constructor returns without waiting
    // for them.
    threadpoolSwiftlet.run("sys$jms:connoutbound",tpPrefix+"/Writer",outboundWriter);
    threadpoolSwiftlet.run("sys$jms:conninbound",tpPrefix+"/Reader",inboundReader);
    // The timer listener is registered with this interval. close must pass the same interval to
    // remove it.
    if (keepaliveInterval > 0)
      timerSwiftlet.addTimerListener(keepaliveInterval,this,true);
  }

  /**
   * Returns the close state.
   * @return closed
   */
  
  public boolean isClosed()
  {
    return closed;
  }

  /**
   * Close this connection.
   */
  
  public void close()
  {
    // Makes close idempotent. A second call returns at once without touching the socket or the
    // registry again.
    if (closed) return;
    closed = true;

    // remove this connection from the global clientId repository
    if (clientId != null)
    {
      // Frees the client id so another connection can register it.
      jmsSwiftlet.removeClientId(clientId);
    }

    if (traceSpace.enabled)
      traceSpace.trace("sys$jms",tracePrefix+": closing connection");

    if (keepaliveInterval > 0)
      timerSwiftlet.removeTimerListener(keepaliveInterval,this);
    
    // let outbound exit itself by setting stopped
    outboundWriter.setStopped();

    try
    {
      socket.close();
    } catch (Exception ignored) {}

    // Requests still pending in the registry are cancelled with a TransportException naming this
    // connection.
    requestRegistry.cancelAllRequests(new TransportException("closing connection: "+tracePrefix));

    // delete all temp queue
    for (int i = 0; i < tmpQueues.size(); i++)
    {
      // Each queue is deleted in its own try block. A failure for one name is only traced, and the
      // loop goes on with the rest before the list is cleared.
      try
      {
        String tmpQueueName = (String) tmpQueues.get(i);
        queueManager.deleteTemporaryQueue(tmpQueueName);
        jndiSwiftlet.deregisterJNDIQueueObject(tmpQueueName);
      } catch (Exception e)
      {
        if (traceSpace.enabled)
          traceSpace.trace("sys$jms",tracePrefix+": delete tmp queue, got exception: "+e);
      }
    }
    tmpQueues.clear();
    // Close all session and deregister from inbound reader
    // Request service 0 is this connection; it is removed after the sessions
    for (int i=1;i<inboundReader.getNumberServices();i++)
    {
      JMSSession session = (JMSSession)inboundReader.getRequestService(i);
      if (session != null)
        session.close();
      inboundReader.removeRequestService(i);
    }
    // The connection's own service slot is removed last, after every session slot.
    inboundReader.removeRequestService(0);
  }

  /**
   * Records the flag and pushes it to each session registered at index 1 or above. New sessions
   * pick it up from the field in visitCreateSessionRequest.
   */
  private void setStarted(boolean started)
  {
    this.started = started;
    // Start/Stop all session services
    for (int i=1;i<inboundReader.getNumberServices();i++)
    {
      JMSSession session = (JMSSession)inboundReader.getRequestService(i);
      if (session != null)
        session.setConnectionStarted(this.started);
    }
  }
  
/**
 * Called from InboundReader. Add the request to the threadpool to process it.
 * 
 * @param request request to process
 */

  public void serviceRequest(final Request request)
  {
    try
    {
      // Processing leaves the reader thread. The visitor runs on a connection-pool thread, so
      // requests may complete out of arrival order.
      connectionTP.run(tpPrefix,new DataRunnable(request) {
        	public void run()
        	{
        	  // The flag is read when the task runs, not when it is queued. A request that waited
        	  // in the pool past close gets no reply.
        	  if (!closed)
        	    ((Request)data).accept(visitor);
        	}
      	} );
    }
    catch (Exception e)
    {
      // If the pool refuses the task, the stack trace is printed and the request is never visited,
      // so it gets no reply.
      e.printStackTrace();
    }
  }

/**
 * Called by TimerSwiftlet.
 * Sends a KeepAlive Request to the other side.
 *
 * @param evt Timer event
 */

  public void performTimeAction(TimerEvent evt)
  {
    if (traceSpace.enabled) traceSpace.trace("sys$jms", tracePrefix+": Sending Keep-Alive Request.");
    // The keep-alive goes straight to the writer on every timer tick, without passing through the
    // request registry.
    outboundWriter.performRequest(new KeepAliveRequest());
  }

  /**
   * Returns a String representation for this class.
   *
   * @return String
   */
  
  public String toString()
  {
    return connectionId;
  }

/**
 * Handles the SMQP-Protocol Requests at the connection level.
 * A connection supports the following requests:
 * <br>
 * <UL>
 * <LI>
 * GetClientIdRequest
 * </LI>
 * <LI>
 * SetClientIdRequest
 * </LI>
 * <LI>
 * GetMetaDataRequest
 * </LI>
 * <LI>
 * CreateTmpQueueRequest
 * </LI>
 * <LI>
 * DeleteTmpQueueRequest
 * </LI>
 * <LI>
 * CreateSessionRequest
 * </LI>
 * <LI>
 * CreateQueueRequest
 * </LI>
 * <LI>
 * ConnectionStartRequest
 * </LI>
 * <LI>
 * ConnectionStopRequest
 * </LI>
 * <LI>
 * CloseSessionRequest
 * </LI>
 * </UL>
 * CloseConsumerRequest is delegated to the associated session.
 *
 */
  
  class ConnectionVisitor extends SMQPVisitorAdapter
  {
    /**
     * Handles the requests listed above. Any request type not overridden here falls back to the
     * behaviour of SMQPVisitorAdapter.
     */
    public void visitCloseSessionRequest(CloseSessionRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": CLOSE SESSION");
      CloseSessionReply reply = (CloseSessionReply) request.createReply();
      if (authenticated == false)
      {
        reply.setOk(false);
        reply.setException(new AuthenticationException("not authenticated"));
        reply.send();
        return;
      }
      // The slot is looked up and removed even if it holds no session. The reply is ok in that
      // case too.
      JMSSession session = (JMSSession)inboundReader.getRequestService(request.getSessionDispatchId());
      inboundReader.removeRequestService(request.getSessionDispatchId());
      if (session != null)
      {
        session.close();
        // The session's management entity goes away together with its dispatch slot.
        sessionEntityList.removeDynamicEntity(session);
      }
      reply.setOk(true);
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": sending session close reply");
      reply.send();
    }

    /**
     * Closing a consumer sends no reply. Each failed check below just returns silently.
     */
    public void visitCloseConsumerRequest(CloseConsumerRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": CLOSE CONSUMER (ASYNC TERMINATION)");
      if (authenticated == false)
        return;
      int dispatchId = request.getSessionDispatchId();
      // Only real session slots pass. With the connection plus sessions 1 and 2 registered,
      // getNumberServices is 3, so ids 1 and 2 pass and 0 or 3 return.
      if (dispatchId < 1 || dispatchId >= inboundReader.getNumberServices())
        return;
      Object service = inboundReader.getRequestService(dispatchId);
      if (!(service instanceof JMSSession))
        return;
      JMSSession session = (JMSSession)service;
      session.closeConsumer(request);
    }

    /**
     * Start is not gated by authenticated, and no reply is sent for it.
     */
    public void visitConnectionStartRequest(ConnectionStartRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": CONNECTION START");
      setStarted(true);
      try
      {
        // The read-only "started" property is unlocked, set and locked again. A failure here is
        // ignored, and the sessions stay started.
        Property prop = connectionEntity.getProperty("started");
        prop.setReadOnly(false);
        prop.setValue(new Boolean(true));
        prop.setReadOnly(true);
      } catch (Exception ignored) {}
    }

    public void visitConnectionStopRequest(ConnectionStopRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": CONNECTION STOP");
      // Sessions are stopped before the property update and before the ok reply goes out.
      setStarted(false);
      try
      {
        Property prop = connectionEntity.getProperty("started");
        prop.setReadOnly(false);
        prop.setValue(new Boolean(false));
        prop.setReadOnly(true);
      } catch (Exception ignored) {}
      ConnectionStopReply reply = (ConnectionStopReply) request.createReply();
      reply.setOk(true);
      reply.send();
    }

    public void visitCreateQueueRequest(CreateQueueRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": CREATE QUEUE");
      CreateQueueReply reply = (CreateQueueReply) request.createReply();
      if (authenticated == false)
      {
        reply.setOk(false);
        reply.setException(new AuthenticationException("not authenticated"));
        reply.send();
        return;
      }
      try
      {
        // The queue is created under the identity of the active login. Any exception is logged and
        // returned to the client in the reply.
        queueManager.createQueue(request.getQueueName(), activeLogin);
        reply.setOk(true);
      } catch (Exception e)
      {
        if (traceSpace.enabled)
          traceSpace.trace("sys$jms",tracePrefix+": exception creating queue: "+e);
        logSwiftlet.logError("sys$jms",tracePrefix+": exception creating queue: "+e);
        reply.setOk(false);
        reply.setException(e);
      }
      reply.send();
    }

    public void visitCreateSessionRequest(CreateSessionRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": CREATE SESSION");
      CreateSessionReply reply = (CreateSessionReply) request.createReply();
      if (authenticated == false)
      {
        reply.setOk(false);
        reply.setException(new AuthenticationException("not authenticated"));
        reply.send();
        return;
      }
      // create new session and assign a dispatch number. The session services the
      // client requests.
      int nSessionDispatchId = inboundReader.getNextFreeDispatchId();

      try
      {
        if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": creating new JMSSession");
        Entity sessionEntity = sessionEntityList.createEntity();
        // The session shares the connection's request registry and is set to the connection's
        // current started state before it is registered.
        JMSSession session = new JMSSession(tracePrefix,sessionEntity,activeLogin,nSessionDispatchId,request.isTransacted(),
          request.getAcknowledgeMode(),requestRegistry);
        // start/stop session-service
        session.setConnectionStarted(started);
        sessionEntity.setName(String.valueOf(nSessionDispatchId));
        sessionEntity.setDynamicObject(session);
        sessionEntity.createCommands();
        // transacted and acknowledgemode are written once from the request and then locked
        // read-only.
        Property prop = sessionEntity.getProperty("transacted");
        prop.setValue(new Boolean(request.isTransacted()));
        prop.setReadOnly(true);
        prop = sessionEntity.getProperty("acknowledgemode");
        prop.setValue(SwiftUtilities.ackModeToString(request.getAcknowledgeMode()));
        prop.setReadOnly(true);
        sessionEntityList.addEntity(sessionEntity);
        // The reader registration comes last in the try block. The ok reply with the dispatch id
        // is set only when every earlier step succeeded.
        inboundReader.addRequestService(session);
        reply.setOk(true);
        reply.setSessionDispatchId(nSessionDispatchId);
        if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": sending sessionDispatchId: "+nSessionDispatchId);
      } catch (Exception e)
      {
        if (traceSpace.enabled)
          traceSpace.trace("sys$jms",tracePrefix+": exception creating new JMSSession: "+e);
        logSwiftlet.logError("sys$jms",tracePrefix+": exception creating new JMSSession: "+e);
        reply.setOk(false);
        reply.setException(e);
      }
      reply.send();
    }

    public void visitCreateTmpQueueRequest(CreateTmpQueueRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": CREATE TEMP QUEUE");
      CreateTmpQueueReply reply = (CreateTmpQueueReply) request.createReply();
      if (authenticated == false)
      {
        reply.setOk(false);
        reply.setException(new AuthenticationException("not authenticated"));
        reply.send();
        return;
      }
      try
      {
        // The name is recorded in tmpQueues before the reply is filled in. This makes the queue
        // deletable by this connection and removed on close.
        String tmpQueueName = queueManager.createTemporaryQueue();
        tmpQueues.add(tmpQueueName);
        reply.setOk(true);
        reply.setQueueName(tmpQueueName);
        Entity e = tmpQueueEntityList.createEntity();
        e.setName(tmpQueueName);
        tmpQueueEntityList.addEntity(e);
        if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": sending temp queue name: "+tmpQueueName);
      } catch (Exception e)
      {
        if (traceSpace.enabled)
          traceSpace.trace("sys$jms",tracePrefix+": exception creating temp queue: "+e);
        logSwiftlet.logError("sys$jms",tracePrefix+": exception creating temp queue: "+e);
        reply.setOk(false);
        reply.setException(e);
      }
      reply.send();
    }

    public void visitDeleteTmpQueueRequest(DeleteTmpQueueRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": DELETE TEMP QUEUE");
      DeleteTmpQueueReply reply = (DeleteTmpQueueReply) request.createReply();
      if (authenticated == false)
      {
        reply.setOk(false);
        reply.setException(new AuthenticationException("not authenticated"));
        reply.send();
        return;
      }
      try
      {
        String tmpQueueName = request.getQueueName();
        // Ownership check: a name not created through this connection yields an
        // InvalidDestinationException in the reply, and no queue is touched.
        if (!tmpQueues.contains(tmpQueueName))
          throw new InvalidDestinationException("temporary queue of another connection: " + tmpQueueName);
        // The queue is deleted and removed from JNDI before the name leaves tmpQueues and its
        // management entity is removed.
        queueManager.deleteTemporaryQueue(tmpQueueName);
        jndiSwiftlet.deregisterJNDIQueueObject(tmpQueueName);
        tmpQueues.remove(tmpQueueName);
        reply.setOk(true);
        tmpQueueEntityList.removeEntity(tmpQueueEntityList.getEntity(tmpQueueName));
        if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": deleted temp queue name: "+tmpQueueName);
      } catch (Exception e)
      {
        if (traceSpace.enabled)
          traceSpace.trace("sys$jms",tracePrefix+": exception deleting temp queue: "+e);
        logSwiftlet.logError("sys$jms",tracePrefix+": exception deleting temp queue: "+e);
        reply.setOk(false);
        reply.setException(e);
      }
      reply.send();
    }

    public void visitGetClientIdRequest(GetClientIdRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": GET CLIENT ID");
      GetClientIdReply reply = (GetClientIdReply) request.createReply();
      if (authenticated == false)
      {
        reply.setOk(false);
        reply.setException(new AuthenticationException("not authenticated"));
        reply.send();
        return;
      }
      reply.setOk(true);
      // The reply carries the login id of the active login, not the clientId field set by
      // SetClientIdRequest.
      reply.setClientId(activeLogin.getLoginId().toString());
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": sending clientID: "+reply.getClientId());
      reply.send();
    }

    public void visitSetClientIdRequest(SetClientIdRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": SET CLIENT ID");
      SetClientIdReply reply = (SetClientIdReply) request.createReply();
      if (authenticated == false)
      {
        reply.setOk(false);
        reply.setException(new AuthenticationException("not authenticated"));
        reply.send();
        return;
      }
      // The old value is kept so the catch block can restore it. A refused or failed request
      // leaves the field as it was.
      String previousClientId = clientId;
      clientId = request.getClientId();
      try
      {
        // The login is verified before the id is registered with the JMSSwiftlet and the login.
        authSwiftlet.verifySetClientId(activeLogin.getLoginId());
        jmsSwiftlet.addClientId(clientId);
        activeLogin.setClientId(clientId);
        reply.setOk(true);
        // The reply qualifies the id with the router name, so "c1" on a router named "r1" comes
        // back as "c1@r1".
        reply.setClientId(clientId + "@" + SwiftletManager.getInstance().getRouterName());
        Property prop = connectionEntity.getProperty("clientid");
        prop.setReadOnly(false);
        prop.setValue(clientId);
        prop.setReadOnly(true);
      } catch (Exception e)
      {
        clientId = previousClientId;
        reply.setOk(false);
        reply.setException(e);
      }
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": sending clientID: "+reply.getClientId());
      reply.send();
    }

    public void visitGetMetaDataRequest(GetMetaDataRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": GET META DATA");
      // The metadata object is built before the authentication check, so it is built even when the
      // request is refused.
      ConnectionMetaDataImpl cmd = new ConnectionMetaDataImpl();
      GetMetaDataReply reply = (GetMetaDataReply) request.createReply();
      if (authenticated == false)
      {
        reply.setOk(false);
        reply.setException(new AuthenticationException("not authenticated"));
        reply.send();
        return;
      }
      reply.setOk(true);
      reply.setConnectionMetaData(cmd);

      if (traceSpace.enabled)
        traceSpace.trace("sys$jms", tracePrefix + ": sending ConnectionMetaData: " + cmd);
      reply.send();
    }

    /**
     * First login step, with no authentication check. The user name and challenge are kept in
     * fields, so a repeated request overwrites them and only the latest challenge can be answered.
     */
    public void visitGetAuthChallengeRequest(GetAuthChallengeRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": GET AUTH CHALLENGE");
      GetAuthChallengeReply reply = (GetAuthChallengeReply)request.createReply();
      try
      {
        userName = request.getUserName();
        // Host login is verified before the password is fetched. A refused host ends in an error
        // reply without creating a challenge.
        authSwiftlet.verifyHostLogin(userName,socket.getInetAddress().getHostName());
        ChallengeResponseFactory f = jmsSwiftlet.getChallengeResponseFactory();
        String password = authSwiftlet.getPassword(userName);
        challenge = f.createChallenge(password);
        reply.setOk(true);
        reply.setChallenge(challenge);
        // The factory's class name goes to the client with the challenge.
        reply.setChallengeResponseFactoryClass(jmsSwiftlet.getChallengeResponseFactory().getClass().getName());
      }
      catch (Exception e)
      {
        reply.setOk(false);
        reply.setException(e);
      }
      reply.send();
    }

    /**
     * Second login step. It uses the userName and challenge stored by visitGetAuthChallengeRequest
     * and checks the response against the user's password.
     */
    public void visitAuthResponseRequest(AuthResponseRequest request)
    {
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": AUTH RESPONSE");
      AuthResponseReply reply = (AuthResponseReply)request.createReply();
      try
      {
        ChallengeResponseFactory f = jmsSwiftlet.getChallengeResponseFactory();
        String password = authSwiftlet.getPassword(userName);
        if (f.verifyResponse(challenge,request.getResponse(),password))
        {
          reply.setOk(true);
          // The active login records the client host, the local port and the remote port. Later
          // queue and session creation runs under this login.
          activeLogin = authSwiftlet.createActiveLogin(userName,"JMS",socket.getInetAddress().getHostName(),
            socket.getLocalPort(),socket.getPort());
          authenticated = true;
          // Until a client id is set, the management view shows the login id as client id. The
          // username and logintime properties are then written and locked.
          Property prop = connectionEntity.getProperty("clientid");
          prop.setReadOnly(false);
          prop.setValue(activeLogin.getLoginId().toString());
          prop.setReadOnly(true);
          prop = connectionEntity.getProperty("username");
          prop.setValue(userName);
          prop.setReadOnly(true);
          prop = connectionEntity.getProperty("logintime");
          prop.setValue(new Date().toString());
          prop.setReadOnly(true);
        }
        else
        {
          // A wrong response leaves authenticated unchanged and returns an
          // AuthenticationException.
          reply.setOk(false);
          reply.setException(new AuthenticationException("invalid password"));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        reply.setOk(false);
        reply.setException(e);
      }
      reply.send();
    }

    public void visitGenericRequest(GenericRequest request)
    {
      // Unknown generic requests are only traced, and no reply is sent.
      if (traceSpace.enabled) traceSpace.trace("sys$jms",tracePrefix+": Invalid GenericRequest: "+request);
    }

  }
}
