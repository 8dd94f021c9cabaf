/*
 * Asks to create a queue by name. The name is written with SMQPUtil.writeString after the base
 * request content and read back the same way. accept routes the request to an SMQPVisitor.
 * createReplyInstance returns a CreateQueueReply, which adds no fields of its own to the base
 * reply.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request CreateQueue (dump id 13).
 */
public class CreateQueueRequest extends Request
{
  String queueName = null;

  /**
   * Constructor for the receiving side: queueName stays null until readContent sets it.
   */
  public CreateQueueRequest()
  {
    super(0, true);
  }

  public CreateQueueRequest(int dispatchId, String queueName)
  {
    super(dispatchId, true);
    this.queueName = queueName;
  }

  public String getQueueName() { return queueName; }
  public void setQueueName(String queueName) { this.queueName = queueName; }

  public int getDumpId()
  {
    return 13;
  }

  protected Reply createReplyInstance()
  {
    return new CreateQueueReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCreateQueueRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    SMQPUtil.writeString(out, queueName);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    queueName = SMQPUtil.readString(in);
  }
}
