/*
 * DelayTimer calls this on its own thread for each tick.
 */
package de.tordera.toolset.timer;

public interface TimerListener {

   public void performTimeAction(TimerEvent evt);

}
