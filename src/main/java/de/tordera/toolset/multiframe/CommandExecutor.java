package de.tordera.toolset.multiframe;

/**
 * Enablement and execution.
 */
public interface CommandExecutor
  {

  /**
   * Test for enabled state.
   *
   * @return <code>true</code>, if the command is enabled and <code>false</code> otherwise.
   */
  public boolean isEnabled();


  /**
   * Execute the action.
   */
  public void execute(Object param);
  }
