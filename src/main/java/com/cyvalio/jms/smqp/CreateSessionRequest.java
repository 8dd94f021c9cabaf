/*
 * Asks to open a session with a transacted flag and an acknowledge mode, and serializes both after
 * the base request content. The receiver builds it empty, fills it with readContent and routes it
 * through accept to an SMQPVisitor. The reply, a CreateSessionReply, returns the session dispatch
 * id.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request CreateSession (dump id 11).
 */
public class CreateSessionRequest extends Request
{
  boolean transacted = false;
  /**
   * Written as a raw int; nothing here checks its range.
   */
  int acknowledgeMode = 0;

  public CreateSessionRequest()
  {
    super(0, true);
  }

  public CreateSessionRequest(int dispatchId, boolean transacted, int acknowledgeMode)
  {
    super(dispatchId, true);
    this.transacted = transacted;
    this.acknowledgeMode = acknowledgeMode;
  }

  public boolean isTransacted() { return transacted; }
  public void setTransacted(boolean transacted) { this.transacted = transacted; }
  public int getAcknowledgeMode() { return acknowledgeMode; }
  public void setAcknowledgeMode(int acknowledgeMode) { this.acknowledgeMode = acknowledgeMode; }

  public int getDumpId()
  {
    return 11;
  }

  protected Reply createReplyInstance()
  {
    return new CreateSessionReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCreateSessionRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    // One boolean byte and then four int bytes follow the base content, and readContent reads them
    // in this same order.
    super.writeContent(out);
    out.writeBoolean(transacted);
    out.writeInt(acknowledgeMode);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    transacted = in.readBoolean();
    acknowledgeMode = in.readInt();
  }
}
