/*
 * Carries the subscriber id sent back for a CreateDurableRequest (dump id 47, one below this
 * reply's 48). The id is written as a single int after the base reply content, and readContent
 * reads it back in the same order.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to CreateDurableRequest (dump id 48).
 */
public class CreateDurableReply extends Reply
{
  int topicSubscriberId = 0;

  public int getTopicSubscriberId() { return topicSubscriberId; }
  public void setTopicSubscriberId(int topicSubscriberId) { this.topicSubscriberId = topicSubscriberId; }

  public int getDumpId()
  {
    return 48;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(topicSubscriberId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    topicSubscriberId = in.readInt();
  }
}
