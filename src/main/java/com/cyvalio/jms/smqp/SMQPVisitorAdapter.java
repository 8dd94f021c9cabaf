/*
 * Implements every SMQPVisitor method with an empty body, so a subclass overrides only the
 * requests it serves, and any other request passed to accept is dropped without effect. It also
 * adds an empty visitGenericRequest, since SMQPFactory creates GenericRequest objects but
 * SMQPVisitor declares no method for them.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.GenericRequest;

/**
 * An SMQP visitor that ignores every request; visitors override the requests they serve.
 */
public class SMQPVisitorAdapter implements SMQPVisitor
{
  /**
   * Each empty body returns at once, so an unhandled request changes no state and raises no error
   * here.
   */
  public void visitGetClientIdRequest(GetClientIdRequest request) {}
  public void visitSetClientIdRequest(SetClientIdRequest request) {}
  public void visitGetMetaDataRequest(GetMetaDataRequest request) {}
  public void visitCreateTmpQueueRequest(CreateTmpQueueRequest request) {}
  public void visitDeleteTmpQueueRequest(DeleteTmpQueueRequest request) {}
  public void visitCreateSessionRequest(CreateSessionRequest request) {}
  public void visitCreateQueueRequest(CreateQueueRequest request) {}
  public void visitConnectionStartRequest(ConnectionStartRequest request) {}
  public void visitConnectionStopRequest(ConnectionStopRequest request) {}
  public void visitCloseSessionRequest(CloseSessionRequest request) {}
  public void visitCloseConsumerRequest(CloseConsumerRequest request) {}
  public void visitGetAuthChallengeRequest(GetAuthChallengeRequest request) {}
  public void visitAuthResponseRequest(AuthResponseRequest request) {}
  public void visitCreateProducerRequest(CreateProducerRequest request) {}
  public void visitCloseProducerRequest(CloseProducerRequest request) {}
  public void visitProduceMessageRequest(ProduceMessageRequest request) {}
  public void visitCreateConsumerRequest(CreateConsumerRequest request) {}
  public void visitConsumeMessageRequest(ConsumeMessageRequest request) {}
  public void visitSetMessageListenerRequest(SetMessageListenerRequest request) {}
  public void visitRemoveMessageListenerRequest(RemoveMessageListenerRequest request) {}
  public void visitAcknowledgeMessageRequest(AcknowledgeMessageRequest request) {}
  public void visitRecoverSessionRequest(RecoverSessionRequest request) {}
  public void visitCreatePublisherRequest(CreatePublisherRequest request) {}
  public void visitCreateSubscriberRequest(CreateSubscriberRequest request) {}
  public void visitCreateDurableRequest(CreateDurableRequest request) {}
  public void visitDeleteDurableRequest(DeleteDurableRequest request) {}
  public void visitAsyncMessageDeliveryRequest(AsyncMessageDeliveryRequest request) {}
  public void visitCommitRequest(CommitRequest request) {}
  public void visitRollbackRequest(RollbackRequest request) {}
  /**
   * Keep-alive is ignored here too; a subclass that must answer it has to override this method.
   */
  public void visitKeepAliveRequest(KeepAliveRequest request) {}
  /**
   * A subclass overrides this to handle the GenericRequest the factory builds for
   * GenericRequest.DUMP_ID.
   */
  public void visitGenericRequest(GenericRequest request) {}
}
