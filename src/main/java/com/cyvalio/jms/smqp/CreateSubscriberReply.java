/*
 * Carries the subscriber id sent back for a CreateSubscriberRequest (dump id 45). The id is
 * written as one int after the base reply content and read back at the same position by
 * readContent.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to CreateSubscriberRequest (dump id 46).
 */
public class CreateSubscriberReply extends Reply
{
  int topicSubscriberId = 0;

  public int getTopicSubscriberId() { return topicSubscriberId; }
  public void setTopicSubscriberId(int topicSubscriberId) { this.topicSubscriberId = topicSubscriberId; }

  public int getDumpId()
  {
    return 46;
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
