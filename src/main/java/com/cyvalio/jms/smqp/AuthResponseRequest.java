/*
 * Sends a serializable authentication response, and is answered by an AuthResponseReply. The
 * response object follows the base request content. It is written with Reply's static writeObject
 * and read back with Reply.readObject in readContent.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * SMQP request AuthResponse (dump id 23).
 */
public class AuthResponseRequest extends Request
{
  Serializable response = null;

  public AuthResponseRequest()
  {
    super(0, true);
  }

  public AuthResponseRequest(int dispatchId, Serializable response)
  {
    super(dispatchId, true);
    this.response = response;
  }

  public Serializable getResponse() { return response; }
  public void setResponse(Serializable response) { this.response = response; }

  public int getDumpId()
  {
    return 23;
  }

  protected Reply createReplyInstance()
  {
    return new AuthResponseReply();
  }

  /**
   * Casts the visitor to SMQPVisitor, so any other visitor type throws ClassCastException.
   */
  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitAuthResponseRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    Reply.writeObject(out, response);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    // Has to stay the mirror of writeContent, so that the object is read from where it was
    // written.
    response = Reply.readObject(in);
  }
}
