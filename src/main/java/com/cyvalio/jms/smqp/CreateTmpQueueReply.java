/*
 * Returns the name of a temporary queue; the CreateTmpQueueRequest (dump id 7) itself carries no
 * name. The name is written with SMQPUtil.writeString after the base reply content and read back
 * in the same order.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to CreateTmpQueueRequest (dump id 8).
 */
public class CreateTmpQueueReply extends Reply
{
  String queueName = null;

  public String getQueueName() { return queueName; }
  public void setQueueName(String queueName) { this.queueName = queueName; }

  public int getDumpId()
  {
    return 8;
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
