/*
 * Carries one message for a listener id, and is answered by an AsyncMessageDeliveryReply. Its wire
 * form is the base request content, then the listener id as an int, then the message through
 * SMQPUtil. readContent reads the fields back in exactly that order.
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
 * SMQP request AsyncMessageDelivery (dump id 51).
 */
public class AsyncMessageDeliveryRequest extends Request
{
  int listenerId = 0;
  /**
   * Held by reference: the constructor and the setter assign the given instance without copying
   * it.
   */
  MessageImpl message = null;

  public AsyncMessageDeliveryRequest()
  {
    super(0, true);
  }

  public AsyncMessageDeliveryRequest(int dispatchId, int listenerId, MessageImpl message)
  {
    super(dispatchId, true);
    this.listenerId = listenerId;
    this.message = message;
  }

  public int getListenerId() { return listenerId; }
  public void setListenerId(int listenerId) { this.listenerId = listenerId; }
  public MessageImpl getMessage() { return message; }
  public void setMessage(MessageImpl message) { this.message = message; }

  public int getDumpId()
  {
    return 51;
  }

  protected Reply createReplyInstance()
  {
    return new AsyncMessageDeliveryReply();
  }

  /**
   * Throws ClassCastException for a visitor that is not an SMQPVisitor.
   */
  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitAsyncMessageDeliveryRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(listenerId);
    SMQPUtil.writeMessage(out, message);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    listenerId = in.readInt();
    // Reordering these two reads without changing writeContent would misread the stream.
    message = SMQPUtil.readMessage(in);
  }
}
