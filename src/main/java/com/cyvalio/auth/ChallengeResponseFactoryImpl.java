/*
 * Makes a challenge from two random 64-bit numbers written as hex, which is up to 32 characters
 * because leading zeros are dropped; the password argument is not used for this. The response is
 * the 64-character lowercase hex SHA-256 of challenge, ':' and password in UTF-8. verifyResponse
 * recomputes the response and compares it with the one given.
 */
package com.cyvalio.auth;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The challenge is a random number; the response is the SHA-256 digest of challenge and password.
 */
public class ChallengeResponseFactoryImpl implements ChallengeResponseFactory
{
  static final SecureRandom random = new SecureRandom();

  public Serializable createChallenge(String password)
  {
    return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
  }

  public Serializable createResponse(Serializable challenge, String password)
  {
    try
    {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] hash = digest.digest((challenge + ":" + password).getBytes("UTF-8"));
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < hash.length; i++)
        b.append(Integer.toHexString(0x100 | (hash[i] & 0xff)).substring(1));
      return b.toString();
    } catch (Exception e)
    {
      throw new IllegalStateException("SHA-256 is not available: " + e);
    }
  }

  public boolean verifyResponse(Serializable challenge, Serializable response, String password)
  {
    return challenge != null && response != null && createResponse(challenge, password).equals(response);
  }
}
