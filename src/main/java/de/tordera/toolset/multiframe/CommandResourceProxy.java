package de.tordera.toolset.multiframe;

/**
 * Proxy for commands.
 */
public class CommandResourceProxy
       extends ResourceProxy
  {

  //*********************************************************************
  //** Public And Protected Interface
  //*********************************************************************

  /**
   * Initialize a new <code>CommandResourceProxy</code> object with a given name.
   *
   * @param aName the name.
   * @param resource the underlying command object that must implement the <code>CommandExecutor</code> interface.
   * @see CommandExecutor
   */
  public CommandResourceProxy(String aName,CommandExecutor resource)
    {
    super(aName,resource);
    }


  /**
   * Return the GUI indicator for this component.
   *
   * @return false because command is not a gui component.
   */
  public boolean isGuiComponent()
    {
    return false;
    }


  /**
   * Test, whether the resource is enabled.
   *
   * @return true, if the resource is enabled.
   */
  public boolean isResourceEnabled()
    {
    // Enablement is delegated to the wrapped CommandExecutor.
    return (((CommandExecutor)getResource()).isEnabled());
    }


  /**
   * Start the execution of the command.
   */
  public void execute()
    {
    ((CommandExecutor)getResource()).execute(null);
    }
  }
