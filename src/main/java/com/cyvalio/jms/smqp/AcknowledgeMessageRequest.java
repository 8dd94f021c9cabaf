/*
 * Asks to acknowledge the message with the given store id, and is answered by an
 * AcknowledgeMessageReply. The no-argument constructor leaves dispatch id 0, for an instance that
 * readContent fills.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request AcknowledgeMessage (dump id 39).
 */
public class AcknowledgeMessageRequest extends Request
{
  String storeId = null;

  public AcknowledgeMessageRequest()
  {
    super(0, true);
  }

  public AcknowledgeMessageRequest(int dispatchId, String storeId)
  {
    super(dispatchId, true);
    this.storeId = storeId;
  }

  public String getStoreId() { return storeId; }
  public void setStoreId(String storeId) { this.storeId = storeId; }

  public int getDumpId()
  {
    return 39;
  }

  protected Reply createReplyInstance()
  {
    return new AcknowledgeMessageReply();
  }

  /**
   * Throws ClassCastException if the visitor is not an SMQPVisitor.
   */
  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitAcknowledgeMessageRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    // The store id follows the base request content, and readContent reads both back in this same
    // order.
    SMQPUtil.writeString(out, storeId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    storeId = SMQPUtil.readString(in);
  }
}
