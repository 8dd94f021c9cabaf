package com.cyvalio.mgmt;

import com.cyvalio.admin.protocol.AdminProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands of an entity. A command is found by the first word of the command line; an unknown
 * word goes to the default command when one is set.
 */
public class CommandRegistry
{
  String description = null;
  Entity entity = null;
  /**
   * Kept in insertion order. A lookup takes the first command whose name matches, so a later
   * duplicate name is never reached.
   */
  List commands = new ArrayList();
  CommandExecutor defaultCommand = null;

  public CommandRegistry(String description, Entity entity)
  {
    this.description = description;
    this.entity = entity;
  }

  public void addCommand(Command command)
  {
    commands.add(command);
  }

  public void setDefaultCommand(CommandExecutor defaultCommand)
  {
    this.defaultCommand = defaultCommand;
  }

  public List getCommands()
  {
    return commands;
  }

  /**
   * An empty cmd throws ArrayIndexOutOfBoundsException unless no command is registered and a
   * default is set, since cmd[0] is read first.
   */
  public String[] executeCommand(String[] context, String[] cmd)
  {
    for (int i = 0; i < commands.size(); i++)
    {
      Command command = (Command) commands.get(i);
      if (command.getName().equals(cmd[0]))
      {
        // A disabled match ends the search and never falls through to the default command.
        if (!command.isEnabled())
          return new String[]{AdminProtocol.ERROR, "Command '" + cmd[0] + "' is disabled"};
        return command.getCommandExecutor().execute(context, entity, cmd);
      }
    }
    if (defaultCommand != null)
      return defaultCommand.execute(context, entity, cmd);
    return new String[]{AdminProtocol.ERROR, "Unknown command '" + cmd[0] + "' for " + description};
  }
}
