/*
 * Sends one message through a producer named by an int id, the same kind of id that
 * CreateProducerReply carries. On the wire the producer id follows the base request content, and
 * the message follows the id through SMQPUtil. Unlike the other requests here, the caller chooses
 * whether a reply is required, and the empty constructor sets that flag to false.
 */
package com.cyvalio.jms.smqp;

import com.cyvalio.jms.MessageImpl;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request ProduceMessage (dump id 29).
 */
public class ProduceMessageRequest extends Request
{
  int queueProducerId = 0;
  MessageImpl message = null;

  /**
   * Passes false, unlike the empty constructors of the other requests here, which pass true.
   */
  public ProduceMessageRequest()
  {
    super(0, false);
  }

  public ProduceMessageRequest(int dispatchId, int queueProducerId, MessageImpl message, boolean replyRequired)
  {
    super(dispatchId, replyRequired);
    this.queueProducerId = queueProducerId;
    this.message = message;
  }

  public int getQueueProducerId() { return queueProducerId; }
  public void setQueueProducerId(int queueProducerId) { this.queueProducerId = queueProducerId; }
  public MessageImpl getMessage() { return message; }
  public void setMessage(MessageImpl message) { this.message = message; }

  public int getDumpId()
  {
    return 29;
  }

  protected Reply createReplyInstance()
  {
    return new ProduceMessageReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitProduceMessageRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(queueProducerId);
    // The message follows the producer id, and readContent reads them in this same order.
    SMQPUtil.writeMessage(out, message);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    queueProducerId = in.readInt();
    message = SMQPUtil.readMessage(in);
  }
}
