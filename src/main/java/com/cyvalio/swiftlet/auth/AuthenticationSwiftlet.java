/*
 * Builds a configuration template with a users list whose item template requires a password, then
 * answers lookups against the configuration received in startup. getUser resolves a name in that
 * list and throws for a null or unknown name; getPassword and verifyHostLogin go through it.
 * Logins take ids from a counter and stay in a map until shutdown clears it. The client-id and
 * topic checks only test whether the given id is in that map.
 */
package com.cyvalio.swiftlet.auth;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;

import java.util.HashMap;
import java.util.Map;

/**
 * sys$authentication: the configured users with their passwords, and the logins made with them.
 */
public class AuthenticationSwiftlet extends Swiftlet
{
  Configuration config = null;
  /**
   * Maps each Long login id to its ActiveLogin. The map is used under this object's lock in
   * createActiveLogin and verifySetClientId.
   */
  Map activeLogins = new HashMap();
  /**
   * The post-increment hands out 0, 1, 2 and so on, so ids do not repeat during the swiftlet's
   * lifetime.
   */
  long nextLoginId = 0;

  public Configuration getConfigurationTemplate()
  {
    MetaData meta = new MetaData("Authentication Swiftlet", "IIT GmbH, Bremen/Germany", "1.2", "Authenticates Users");
    meta.setName("sys$authentication");
    meta.setClassName(AuthenticationSwiftlet.class.getName());
    Configuration config = new Configuration(meta);
    // Template for one user, passed to the users EntityList and carrying the mandatory password
    // property.
    Entity user = new Entity("users", "User", "User", null);
    Property prop = new Property("password");
    prop.setType(String.class);
    prop.setDisplayName("Password");
    prop.setDescription("Password of the User");
    prop.setMandatory(true);
    user.addProperty(prop.getName(), prop);
    config.addEntity(new EntityList("users", "Users", "Users allowed to log in", null, user));
    return config;
  }

  private Entity getUser(String userName)
    throws AuthenticationException
  {
    // Needs config, which startup sets. A null name is rejected without a lookup.
    Entity user = userName == null ? null : config.getEntity("users").getEntity(userName);
    if (user == null)
      throw new AuthenticationException("unknown user: " + userName);
    return user;
  }

  public String getPassword(String userName)
    throws AuthenticationException
  {
    return (String) getUser(userName).getProperty("password").getValue();
  }

  /**
   * The user must be configured to log in, from any host.
   */
  public void verifyHostLogin(String userName, String hostName)
    throws AuthenticationException
  {
    // Succeeds for any configured user; the host name is not consulted.
    getUser(userName);
  }

  public synchronized ActiveLogin createActiveLogin(String userName, String type, String hostName, int localPort, int remotePort)
  {
    ActiveLogin login = new ActiveLogin(nextLoginId++, userName, type);
    activeLogins.put(login.getLoginId(), login);
    return login;
  }

  /**
   * Only an active login may set a client id.
   */
  public synchronized void verifySetClientId(Object loginId)
    throws AuthenticationException
  {
    // The keys are Longs, so a match needs an equal Long, such as the value from getLoginId.
    if (!activeLogins.containsKey(loginId))
      throw new AuthenticationException("no active login: " + loginId);
  }

  /**
   * Only an active login may publish to a topic.
   */
  public void verifyTopicSenderSubscription(String topicName, Object loginId)
    throws AuthenticationException
  {
    verifySetClientId(loginId);
  }

  /**
   * Only an active login may subscribe to a topic.
   */
  public void verifyTopicReceiverSubscription(String topicName, Object loginId)
    throws AuthenticationException
  {
    verifySetClientId(loginId);
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
    this.config = config;
  }

  protected void shutdown()
    throws SwiftletException
  {
    // Clearing the map ends every login, so later checks fail until new logins are created.
    activeLogins.clear();
  }
}
