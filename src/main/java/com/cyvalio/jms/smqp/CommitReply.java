/*
 * Answers a CommitRequest with a delay value. The delay is written as a long after the base reply
 * content and read back in the same order.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to CommitRequest (dump id 54).
 */
public class CommitReply extends Reply
{
  long delay = 0;

  public long getDelay() { return delay; }
  public void setDelay(long delay) { this.delay = delay; }

  public int getDumpId()
  {
    return 54;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeLong(delay);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    // Reads eight bytes, matching the writeLong above.
    delay = in.readLong();
  }
}
