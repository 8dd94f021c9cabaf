/*
 * Turns a dump id read from the stream into a new, empty SMQP request or reply, which the caller
 * then fills by reading its content. The literal case labels mirror the getDumpId values the
 * classes return, such as 3 and 4 for SetClientId, 35 and 36 for SetMessageListener and 55 and 56
 * for rollback. A changed id must therefore be changed both in the class and here.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.dump.Dumpable;
import de.tordera.toolset.dump.DumpableFactory;
import de.tordera.toolset.requestreply.GenericRequest;

/**
 * Creates the SMQP requests and replies by dump id; null for an unknown id.
 */
public class SMQPFactory extends DumpableFactory
{
  public Dumpable createDumpable(int dumpId)
  {
    switch (dumpId)
    {
      // GenericRequest.DUMP_ID and KeepAliveRequest.DUMP_ID must be compile-time constants
      // distinct from every literal label here, or the switch does not compile.
      case GenericRequest.DUMP_ID: return new GenericRequest();
      case 1: return new GetClientIdRequest();
      case 2: return new GetClientIdReply();
      case 3: return new SetClientIdRequest();
      case 4: return new SetClientIdReply();
      case 5: return new GetMetaDataRequest();
      case 6: return new GetMetaDataReply();
      case 7: return new CreateTmpQueueRequest();
      case 8: return new CreateTmpQueueReply();
      case 9: return new DeleteTmpQueueRequest();
      case 10: return new DeleteTmpQueueReply();
      case 11: return new CreateSessionRequest();
      case 12: return new CreateSessionReply();
      case 13: return new CreateQueueRequest();
      case 14: return new CreateQueueReply();
      // Connection start has no reply class in this switch, so the stop request takes the next id,
      // 16, and its reply takes 17.
      case 15: return new ConnectionStartRequest();
      case 16: return new ConnectionStopRequest();
      case 17: return new ConnectionStopReply();
      case 18: return new CloseSessionRequest();
      case 19: return new CloseSessionReply();
      // Case order has no effect on the switch, so close consumer sits here with ids 57 and 58,
      // above rollback's 55 and 56.
      case 57: return new CloseConsumerRequest();
      case 58: return new CloseConsumerReply();
      case 21: return new GetAuthChallengeRequest();
      case 22: return new GetAuthChallengeReply();
      case 23: return new AuthResponseRequest();
      case 24: return new AuthResponseReply();
      case 25: return new CreateProducerRequest();
      case 26: return new CreateProducerReply();
      case 27: return new CloseProducerRequest();
      case 28: return new CloseProducerReply();
      case 29: return new ProduceMessageRequest();
      case 30: return new ProduceMessageReply();
      case 31: return new CreateConsumerRequest();
      case 32: return new CreateConsumerReply();
      case 33: return new ConsumeMessageRequest();
      case 34: return new ConsumeMessageReply();
      case 35: return new SetMessageListenerRequest();
      case 36: return new SetMessageListenerReply();
      case 37: return new RemoveMessageListenerRequest();
      case 38: return new RemoveMessageListenerReply();
      case 39: return new AcknowledgeMessageRequest();
      case 40: return new AcknowledgeMessageReply();
      case 41: return new RecoverSessionRequest();
      case 42: return new RecoverSessionReply();
      case 43: return new CreatePublisherRequest();
      case 44: return new CreatePublisherReply();
      case 45: return new CreateSubscriberRequest();
      case 46: return new CreateSubscriberReply();
      case 47: return new CreateDurableRequest();
      case 48: return new CreateDurableReply();
      case 49: return new DeleteDurableRequest();
      case 50: return new DeleteDurableReply();
      case 51: return new AsyncMessageDeliveryRequest();
      case 52: return new AsyncMessageDeliveryReply();
      case 53: return new CommitRequest();
      case 54: return new CommitReply();
      case 55: return new RollbackRequest();
      case 56: return new RollbackReply();
      case KeepAliveRequest.DUMP_ID: return new KeepAliveRequest();
    }
    // Any id without a case yields null, so callers must check for it before reading content into
    // the result.
    return null;
  }
}
