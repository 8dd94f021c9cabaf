/*
 * Serializes the requests of one JMS session onto a queue that a thread-pool thread drains, so
 * each request is handled after the one before it. serviceRequest and closeConsumer only enqueue,
 * and processObject hands each request to SessionVisitor. SessionVisitor routes producer requests
 * to the producer manager and consumer requests to the consumer manager. Commit and rollback are
 * answered here: a non-transacted session is refused, and a commit first produces the messages the
 * request carries, then commits producers and then consumers. close stops the queue before closing
 * both managers.
 */
package com.cyvalio.router.swiftlets.jms;

import com.cyvalio.jms.smqp.AcknowledgeMessageRequest;
import com.cyvalio.jms.smqp.CloseConsumerRequest;
import com.cyvalio.jms.smqp.CloseProducerRequest;
import com.cyvalio.jms.smqp.CommitReply;
import com.cyvalio.jms.smqp.CommitRequest;
import com.cyvalio.jms.smqp.ConsumeMessageRequest;
import com.cyvalio.jms.smqp.CreateConsumerRequest;
import com.cyvalio.jms.smqp.CreateDurableRequest;
import com.cyvalio.jms.smqp.CreateProducerRequest;
import com.cyvalio.jms.smqp.CreatePublisherRequest;
import com.cyvalio.jms.smqp.CreateSubscriberRequest;
import com.cyvalio.jms.smqp.DeleteDurableRequest;
import com.cyvalio.jms.smqp.ProduceMessageRequest;
import com.cyvalio.jms.smqp.RecoverSessionRequest;
import com.cyvalio.jms.smqp.RemoveMessageListenerRequest;
import com.cyvalio.jms.smqp.RollbackRequest;
import com.cyvalio.jms.smqp.SMQPVisitorAdapter;
import com.cyvalio.jms.smqp.SetMessageListenerRequest;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.auth.ActiveLogin;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;

import de.tordera.toolset.queue.RunnableQueue;
import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestRegistry;
import de.tordera.toolset.requestreply.RequestService;

/**
 * A JMS session: the request service at its dispatch id. Its requests are served one after the
 * other, in the order they come, by its consumer and producer managers; a transacted session
 * commits and rolls back both, the messages it sent coming with the commit.
 */
public class JMSSession extends RunnableQueue
  implements RequestService
{
  /**
   * Identifies the session in its trace prefix and in toString.
   */
  int dispatchId = 0;
  boolean transacted = false;
  JMSConsumerManager consumerManager = null;
  JMSProducerManager producerManager = null;
  SessionVisitor visitor = new SessionVisitor();

  JMSSession(String tracePrefix, Entity sessionEntity, ActiveLogin activeLogin, int dispatchId, boolean transacted,
             int ackMode, RequestRegistry requestRegistry)
  {
    this.dispatchId = dispatchId;
    this.transacted = transacted;
    // Both managers share this prefix; for example, tracePrefix "X" with dispatch id 3 gives
    // "X/Session 3".
    String prefix = tracePrefix + "/Session " + dispatchId;
    consumerManager = new JMSConsumerManager(prefix, sessionEntity, activeLogin, transacted, ackMode, requestRegistry);
    producerManager = new JMSProducerManager(prefix, sessionEntity, activeLogin, transacted);
    ((ThreadpoolSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$threadpool")).run("sys$jms:session", prefix, this);
  }

  public void serviceRequest(Request request)
  {
    // Only enqueues; the request runs later on the session's own thread, in arrival order, not on
    // the caller's thread.
    putObject(request);
  }

  public boolean processObject(Object object)
  {
    ((Request) object).accept(visitor);
    return true;
  }

  void setConnectionStarted(boolean started)
  {
    // Not queued: the consumer manager is told directly, on the caller's thread.
    consumerManager.setConnectionStarted(started);
  }

  void closeConsumer(CloseConsumerRequest request)
  {
    // Queued like any other request, so the close runs on the session thread after every request
    // queued before it.
    putObject(request);
  }

  void close()
  {
    // The request queue is stopped before the managers it feeds are closed, consumer manager
    // first, then producer manager.
    stop();
    consumerManager.close();
    producerManager.close();
  }

  public String toString()
  {
    return String.valueOf(dispatchId);
  }

  /**
   * Only the request types overridden here are acted on; every other type gets the
   * SMQPVisitorAdapter default.
   */
  class SessionVisitor extends SMQPVisitorAdapter
  {
    public void visitCreateProducerRequest(CreateProducerRequest request) { producerManager.createProducer(request); }
    public void visitCreatePublisherRequest(CreatePublisherRequest request) { producerManager.createPublisher(request); }
    public void visitCloseProducerRequest(CloseProducerRequest request) { producerManager.closeProducer(request); }
    public void visitProduceMessageRequest(ProduceMessageRequest request) { producerManager.produceMessage(request); }
    public void visitCreateConsumerRequest(CreateConsumerRequest request) { consumerManager.createConsumer(request); }
    public void visitCreateSubscriberRequest(CreateSubscriberRequest request) { consumerManager.createSubscriber(request); }
    public void visitCreateDurableRequest(CreateDurableRequest request) { consumerManager.createDurable(request); }
    public void visitDeleteDurableRequest(DeleteDurableRequest request) { consumerManager.deleteDurable(request); }
    public void visitCloseConsumerRequest(CloseConsumerRequest request) { consumerManager.closeConsumer(request); }
    public void visitConsumeMessageRequest(ConsumeMessageRequest request) { consumerManager.consumeMessage(request); }
    public void visitSetMessageListenerRequest(SetMessageListenerRequest request) { consumerManager.setMessageListener(request); }
    public void visitRemoveMessageListenerRequest(RemoveMessageListenerRequest request) { consumerManager.removeMessageListener(request); }
    public void visitAcknowledgeMessageRequest(AcknowledgeMessageRequest request) { consumerManager.acknowledge(request); }
    public void visitRecoverSessionRequest(RecoverSessionRequest request) { consumerManager.recoverSession(request); }

    public void visitCommitRequest(CommitRequest request)
    {
      // The reply is created before the try, so the success path and the failure path each send
      // exactly one reply.
      CommitReply reply = (CommitReply) request.createReply();
      try
      {
        // A non-transacted session gets an error reply; nothing is produced or committed.
        if (!transacted)
          throw new Exception("session is not transacted");
        // the messages sent in the transaction come with the commit
        for (int i = 0; request.getMessages() != null && i < request.getMessages().length; i++)
          producerManager.produceMessage(request.getProducerIds()[i], request.getMessages()[i]);
        // Before this, each carried message was produced through the producer id at the same
        // index, and a null message array produces nothing. Producers commit before consumers, and
        // the producer commit's result becomes the reply's delay. If any step throws, the later
        // steps are skipped and the reply carries that exception.
        reply.setDelay(producerManager.commit());
        consumerManager.commit();
        reply.setOk(true);
      } catch (Exception e)
      {
        reply.setOk(false);
        reply.setException(e);
      }
      reply.send();
    }

    public void visitRollbackRequest(RollbackRequest request)
    {
      // Like commit, the reply is created first so one reply is sent on either path.
      Reply reply = request.createReply();
      try
      {
        if (!transacted)
          throw new Exception("session is not transacted");
        // Producer side rolls back first, then the consumer side; an exception from either becomes
        // the reply's error.
        producerManager.rollback();
        consumerManager.rollback();
        reply.setOk(true);
      } catch (Exception e)
      {
        reply.setOk(false);
        reply.setException(e);
      }
      reply.send();
    }
  }
}
