/*
 * Carries the producer id sent back for a CreateProducerRequest (dump id 25). The id is written as
 * one big-endian int after the base reply content, and readContent reads it back in the same
 * order.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to CreateProducerRequest (dump id 26).
 */
public class CreateProducerReply extends Reply
{
  int queueProducerId = 0;

  public int getQueueProducerId() { return queueProducerId; }
  public void setQueueProducerId(int queueProducerId) { this.queueProducerId = queueProducerId; }

  public int getDumpId()
  {
    return 26;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(queueProducerId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    queueProducerId = in.readInt();
  }
}
