package com.cyvalio.mgmt;

/**
 * Runs a command on an entity; returns null on success, else a result array whose first element
 * is one of the AdminProtocol prefixes (ERROR, INFO, RESULT).
 */
public interface CommandExecutor
{
  /**
   * cmd[0] is the command word and the rest are its arguments, one word per element.
   */
  public String[] execute(String[] context, Entity entity, String[] cmd);
}
