/*
 * Asks for an authentication challenge for a user name, which is written after the base request
 * content and read back in the same order. accept routes the request to an SMQPVisitor.
 * createReplyInstance pairs it with GetAuthChallengeReply, which returns the challenge and the
 * factory class name.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request GetAuthChallenge (dump id 21).
 */
public class GetAuthChallengeRequest extends Request
{
  String userName = null;

  /**
   * Receiver-side constructor: userName stays null until readContent.
   */
  public GetAuthChallengeRequest()
  {
    super(0, true);
  }

  public GetAuthChallengeRequest(int dispatchId, String userName)
  {
    super(dispatchId, true);
    this.userName = userName;
  }

  public String getUserName() { return userName; }
  public void setUserName(String userName) { this.userName = userName; }

  public int getDumpId()
  {
    return 21;
  }

  protected Reply createReplyInstance()
  {
    return new GetAuthChallengeReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitGetAuthChallengeRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    SMQPUtil.writeString(out, userName);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    userName = SMQPUtil.readString(in);
  }
}
