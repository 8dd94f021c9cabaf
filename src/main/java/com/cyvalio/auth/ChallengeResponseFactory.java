package com.cyvalio.auth;

import java.io.Serializable;

/**
 * Challenge/response login: the router sends a challenge, the client answers with a response
 * made from the challenge and the password, and the router checks it against the password it
 * knows. The password itself never travels.
 */
public interface ChallengeResponseFactory
{
  public Serializable createChallenge(String password);

  /**
   * verifyResponse must accept what this returns for the same challenge and password.
   */
  public Serializable createResponse(Serializable challenge, String password);

  public boolean verifyResponse(Serializable challenge, Serializable response, String password);
}
