/*
 * Returns the consumer id created for a CreateConsumerRequest. The id is written as one int after
 * the base reply content and read back from the same place.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to CreateConsumerRequest (dump id 32).
 */
public class CreateConsumerReply extends Reply
{
  /**
   * Stays 0 until readContent or setQueueConsumerId sets it.
   */
  int queueConsumerId = 0;

  public int getQueueConsumerId() { return queueConsumerId; }
  public void setQueueConsumerId(int queueConsumerId) { this.queueConsumerId = queueConsumerId; }

  public int getDumpId()
  {
    return 32;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(queueConsumerId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    queueConsumerId = in.readInt();
  }
}
