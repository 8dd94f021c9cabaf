package com.cyvalio.swiftlet.auth;

/**
 * Thrown when a login or an action of a login is not allowed.
 */
public class AuthenticationException extends Exception
{
  /**
   * The message names the user or login id that was refused.
   */
  public AuthenticationException(String message)
  {
    super(message);
  }
}
