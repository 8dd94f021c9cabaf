/*
 * Carries the publisher id sent back for a CreatePublisherRequest (dump id 43). The id is written
 * as one int after the base reply content, and readContent must read it back at the same position,
 * after super.readContent.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to CreatePublisherRequest (dump id 44).
 */
public class CreatePublisherReply extends Reply
{
  int topicPublisherId = 0;

  public int getTopicPublisherId() { return topicPublisherId; }
  public void setTopicPublisherId(int topicPublisherId) { this.topicPublisherId = topicPublisherId; }

  public int getDumpId()
  {
    return 44;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(topicPublisherId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    topicPublisherId = in.readInt();
  }
}
