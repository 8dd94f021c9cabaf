/*
 * Holds one login's id, user name, login type and a client id that is set later. The id is kept as
 * a Long, which AuthenticationSwiftlet uses as the key of its active-login map.
 */
package com.cyvalio.swiftlet.auth;

/**
 * A user logged in over a connection.
 */
public class ActiveLogin
{
  Long loginId = null;
  String userName = null;
  String type = null;
  String clientId = null;

  ActiveLogin(long loginId, String userName, String type)
  {
    this.loginId = new Long(loginId);
    this.userName = userName;
    this.type = type;
  }

  public Object getLoginId() { return loginId; }
  public String getUserName() { return userName; }
  public String getType() { return type; }
  public String getClientId() { return clientId; }
  public void setClientId(String clientId) { this.clientId = clientId; }

  public String toString()
  {
    return userName + "/" + type + "/" + loginId;
  }
}
