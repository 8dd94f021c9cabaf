/*
 * Carries the session dispatch id sent back for a CreateSessionRequest (dump id 11). The id is
 * written as one int after the base reply content, and readContent reads it back at the same
 * position.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to CreateSessionRequest (dump id 12).
 */
public class CreateSessionReply extends Reply
{
  int sessionDispatchId = 0;

  public int getSessionDispatchId() { return sessionDispatchId; }
  public void setSessionDispatchId(int sessionDispatchId) { this.sessionDispatchId = sessionDispatchId; }

  public int getDumpId()
  {
    return 12;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    out.writeInt(sessionDispatchId);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    sessionDispatchId = in.readInt();
  }
}
