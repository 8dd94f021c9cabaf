/*
 * Connects to a router, logs in, and carries request/reply traffic over one socket. The
 * constructor starts a daemon reader thread, then makes three blocking requests in order: the
 * challenge for the user, a response built by the factory class the router names, and connection
 * start. Requests go through the RequestRegistry, whose handler calls write. The reader passes
 * each reply it decodes back to the registry, which wakes the waiting caller. close marks the
 * connection closed, closes the socket and cancels every pending request, and any read or write
 * failure calls it.
 */
package com.cyvalio.jms;

import com.cyvalio.auth.ChallengeResponseFactory;
import com.cyvalio.jms.smqp.AuthResponseRequest;
import com.cyvalio.jms.smqp.ConnectionStartRequest;
import com.cyvalio.jms.smqp.CreateSessionReply;
import com.cyvalio.jms.smqp.CreateSessionRequest;
import com.cyvalio.jms.smqp.CreateTmpQueueReply;
import com.cyvalio.jms.smqp.CreateTmpQueueRequest;
import com.cyvalio.jms.smqp.GetAuthChallengeReply;
import com.cyvalio.jms.smqp.GetAuthChallengeRequest;
import com.cyvalio.jms.smqp.SMQPFactory;
import com.cyvalio.net.PlainSocketFactory;
import com.cyvalio.net.SocketFactory;

import de.tordera.toolset.dump.Dumpable;
import de.tordera.toolset.dump.Dumpalizer;
import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestHandler;
import de.tordera.toolset.requestreply.RequestRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import javax.jms.JMSException;
import javax.jms.Session;

/**
 * The client side of a JMS connection to a router: it connects through a socket factory, logs in
 * by challenge and response, starts delivery and creates sessions and temporary queues. Requests
 * travel as SMQP; the router's keep-alive requests are read and dropped.
 */
public class ClientConnection
{
  Socket socket = null;
  DataOutputStream out = null;
  RequestRegistry registry = new RequestRegistry(24 * 60);
  /**
   * Volatile because the reader thread reads it while close can set it from any thread.
   */
  volatile boolean closed = false;

  public ClientConnection(String host, int port, String userName, String password)
    throws JMSException
  {
    this(new PlainSocketFactory(), host, port, userName, password);
  }

  public ClientConnection(SocketFactory socketFactory, String host, int port, String userName, String password)
    throws JMSException
  {
    try
    {
      socket = socketFactory.createSocket(host, port);
      out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      registry.setRequestHandler(new RequestHandler()
      {
        public void performRequest(Request request)
        {
          write(request);
        }
      });
      // The reader must run before the first request, because request blocks until the reader
      // delivers the matching reply. As a daemon thread it does not keep the JVM alive.
      Thread reader = new Thread("ClientConnection reader " + host + ":" + port)
      {
        public void run()
        {
          read(in);
        }
      };
      reader.setDaemon(true);
      reader.start();
      GetAuthChallengeReply challenge = (GetAuthChallengeReply) request(new GetAuthChallengeRequest(0, userName));
      // The router names the factory class. It must be on the client's classpath and have a public
      // no-argument constructor.
      ChallengeResponseFactory factory = (ChallengeResponseFactory) Class.forName(challenge.getChallengeResponseFactoryClass()).newInstance();
      request(new AuthResponseRequest(0, factory.createResponse(challenge.getChallenge(), password)));
      request(new ConnectionStartRequest(0));
    } catch (JMSException e)
    {
      // On failure the socket is closed, which also ends the reader. A JMSException is rethrown
      // unchanged and anything else is wrapped.
      close();
      throw e;
    } catch (Exception e)
    {
      close();
      throw exception(e);
    }
  }

  /**
   * A JMSException is returned as is. Other exceptions are wrapped, with toString as the message
   * when getMessage is null and the original kept as the linked exception.
   */
  static JMSException exception(Exception e)
  {
    if (e instanceof JMSException)
      return (JMSException) e;
    JMSException jmse = new JMSException(e.getMessage() == null ? e.toString() : e.getMessage());
    jmse.setLinkedException(e);
    return jmse;
  }

  private void read(DataInputStream in)
  {
    SMQPFactory factory = new SMQPFactory();
    try
    {
      // Any exception ends the loop and calls close, and this includes the one caused by close
      // shutting the socket; close then returns at once.
      while (!closed)
      {
        Dumpable d = Dumpalizer.construct(in, factory);
        if (d instanceof Reply)
          registry.setReply((Reply) d);
      }
    } catch (Exception e)
    {
      close();
    }
  }

  /**
   * Synchronized so requests from several threads are not interleaved byte by byte on the stream.
   */
  private synchronized void write(Dumpable dumpable)
  {
    try
    {
      Dumpalizer.dump(out, dumpable);
      out.flush();
    } catch (Exception e)
    {
      close();
    }
  }

  /**
   * Sends a request; a failed reply becomes a JMSException.
   */
  Reply request(Request request)
    throws JMSException
  {
    // After close, requests fail at once instead of waiting on a dead socket.
    if (closed)
      throw new JMSException("connection is closed");
    try
    {
      Reply reply = registry.request(request);
      // A null reply is returned as null. A failed reply without its own exception becomes a
      // generic one that names the request.
      if (reply != null && !reply.isOk())
        throw exception(reply.getException() == null ? new Exception("request failed: " + request) : reply.getException());
      return reply;
    } catch (JMSException e)
    {
      throw e;
    } catch (Exception e)
    {
      throw exception(e);
    }
  }

  public ClientSession createSession()
    throws JMSException
  {
    // Sessions are non-transacted with auto acknowledge.
    CreateSessionReply reply = (CreateSessionReply) request(new CreateSessionRequest(0, false, Session.AUTO_ACKNOWLEDGE));
    return new ClientSession(this, reply.getSessionDispatchId());
  }

  /**
   * @return a temporary queue of the router, deleted when this connection closes
   */
  public QueueImpl createTemporaryQueue()
    throws JMSException
  {
    CreateTmpQueueReply reply = (CreateTmpQueueReply) request(new CreateTmpQueueRequest(0));
    return new QueueImpl(reply.getQueueName(), DestinationImpl.TEMP_QUEUE);
  }

  public void close()
  {
    // A second call returns at once. Cancelling with an exception wakes callers still waiting on
    // replies.
    if (closed)
      return;
    closed = true;
    try
    {
      socket.close();
    } catch (Exception ignored)
    {
    }
    registry.cancelAllRequests(new JMSException("connection is closed"));
  }
}
