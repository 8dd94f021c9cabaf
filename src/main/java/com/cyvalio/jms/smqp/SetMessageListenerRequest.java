/*
 * Carries three int ids for setting a message listener, after the base request's content. The
 * factory builds it empty for id 35 and readContent fills it, and createReplyInstance pairs it
 * with SetMessageListenerReply, which has no content of its own.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request SetMessageListener (dump id 35).
 */
public class SetMessageListenerRequest extends Request
{
  /**
   * Plain ints with no null form; 0 is what an empty request holds until readContent runs.
   */
  int queueConsumerId = 0;
  int clientDispatchId = 0;
  int clientListenerId = 0;

  public SetMessageListenerRequest()
  {
    super(0, true);
  }

  /**
   * The arguments come in the same order as the fields are written and read.
   */
  public SetMessageListenerRequest(int dispatchId, int queueConsumerId, int clientDispatchId, int clientListenerId)
  {
    super(dispatchId, true);
    this.queueConsumerId = queueConsumerId;
    this.clientDispatchId = clientDispatchId;
    this.clientListenerId = clientListenerId;
  }

  public int getQueueConsumerId() { return queueConsumerId; }
  public void setQueueConsumerId(int queueConsumerId) { this.queueConsumerId = queueConsumerId; }
  public int getClientDispatchId() { return clientDispatchId; }
  public void setClientDispatchId(int clientDispatchId) { this.clientDispatchId = clientDispatchId; }
  public int getClientListenerId() { return clientListenerId; }
  public void setClientListenerId(int clientListenerId) { this.clientListenerId = clientListenerId; }

  public int getDumpId()
  {
    return 35;
  }

  protected Reply createReplyInstance()
  {
    return new SetMessageListenerReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitSetMessageListenerRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    // Adds twelve bytes after the base content as three big-endian ints in a fixed order, which
    // readContent must read back in the same order; swapping two lines on one side swaps the ids
    // silently.
    out.writeInt(queueConsumerId);
    out.writeInt(clientDispatchId);
    out.writeInt(clientListenerId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    queueConsumerId = in.readInt();
    clientDispatchId = in.readInt();
    clientListenerId = in.readInt();
  }
}
