/*
 * Sends producer ids and messages together in one Commit request, answered by a CommitReply that
 * carries a delay. After the base content it writes the int array and then the message array
 * through SMQPUtil. readContent reads them back in that order.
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
 * SMQP request Commit (dump id 53).
 */
public class CommitRequest extends Request
{
  int[] producerIds = null;
  /**
   * Both arrays are kept as passed, with no copying and no check that their lengths match.
   */
  MessageImpl[] messages = null;

  public CommitRequest()
  {
    super(0, true);
  }

  public CommitRequest(int dispatchId, int[] producerIds, MessageImpl[] messages)
  {
    super(dispatchId, true);
    this.producerIds = producerIds;
    this.messages = messages;
  }

  public int[] getProducerIds() { return producerIds; }
  public void setProducerIds(int[] producerIds) { this.producerIds = producerIds; }
  public MessageImpl[] getMessages() { return messages; }
  public void setMessages(MessageImpl[] messages) { this.messages = messages; }

  public int getDumpId()
  {
    return 53;
  }

  protected Reply createReplyInstance()
  {
    return new CommitReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCommitRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    SMQPUtil.writeInts(out, producerIds);
    SMQPUtil.writeMessages(out, messages);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    producerIds = SMQPUtil.readInts(in);
    // The message array is read only after the int array, matching the write order.
    messages = SMQPUtil.readMessages(in);
  }
}
