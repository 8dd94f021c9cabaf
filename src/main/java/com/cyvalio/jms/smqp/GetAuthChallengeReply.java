/*
 * Returns an authentication challenge as an arbitrary Serializable object, together with the name
 * of a challenge-response factory class, both written after the base reply content. The challenge
 * goes through Reply.writeObject and Reply.readObject, and the name through the SMQPUtil string
 * helpers. readContent must follow the same order.
 */
package com.cyvalio.jms.smqp;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * SMQP reply to GetAuthChallengeRequest (dump id 22).
 */
public class GetAuthChallengeReply extends Reply
{
  Serializable challenge = null;
  String challengeResponseFactoryClass = null;

  public Serializable getChallenge() { return challenge; }
  public void setChallenge(Serializable challenge) { this.challenge = challenge; }
  public String getChallengeResponseFactoryClass() { return challengeResponseFactoryClass; }
  public void setChallengeResponseFactoryClass(String challengeResponseFactoryClass) { this.challengeResponseFactoryClass = challengeResponseFactoryClass; }

  public int getDumpId()
  {
    return 22;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    Reply.writeObject(out, challenge);
    SMQPUtil.writeString(out, challengeResponseFactoryClass);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    // readObject's result is assigned straight to a Serializable field here, with no cast, unlike
    // GetMetaDataReply.
    challenge = Reply.readObject(in);
    challengeResponseFactoryClass = SMQPUtil.readString(in);
  }
}
