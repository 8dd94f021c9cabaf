/*
 * Carries back the message for a ConsumeMessageRequest. QueueReceiverImpl's receive methods return
 * getMessage() of this reply unchanged, so whatever SMQPUtil.readMessage yields in readContent
 * reaches the caller.
 */
package com.cyvalio.jms.smqp;

import com.cyvalio.jms.MessageImpl;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to ConsumeMessageRequest (dump id 34).
 */
public class ConsumeMessageReply extends Reply
{
  MessageImpl message = null;

  public MessageImpl getMessage() { return message; }
  public void setMessage(MessageImpl message) { this.message = message; }

  public int getDumpId()
  {
    return 34;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    // Written after the base reply content, mirroring readContent.
    SMQPUtil.writeMessage(out, message);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    message = SMQPUtil.readMessage(in);
  }
}
