/*
 * Holds a management command's name, usage pattern, description, enabled flag and executor, which
 * CommandRegistry matches against the first word of a command line. The executor field is
 * transient, so a serialized copy can still show the pattern and description, but
 * getCommandExecutor returns null on it.
 */
package com.cyvalio.mgmt;

import java.io.Serializable;

/**
 * A named management command: its pattern and description for the user, and its executor.
 */
public class Command implements Serializable
{
  String name = null;
  String pattern = null;
  String description = null;
  boolean enabled = true;
  transient CommandExecutor executor = null;

  public Command(String name, String pattern, String description, boolean enabled, CommandExecutor executor)
  {
    this.name = name;
    this.pattern = pattern;
    this.description = description;
    this.enabled = enabled;
    this.executor = executor;
  }

  public String getName() { return name; }
  public String getPattern() { return pattern; }
  public String getDescription() { return description; }
  public boolean isEnabled() { return enabled; }
  public CommandExecutor getCommandExecutor() { return executor; }
}
