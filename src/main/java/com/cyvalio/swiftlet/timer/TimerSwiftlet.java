package com.cyvalio.swiftlet.timer;

import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.timer.event.TimerListener;

/**
 * sys$timer: calls its listeners every delay milliseconds; forever listeners of one delay share
 * one timer.
 */
public abstract class TimerSwiftlet extends Swiftlet
{
  public abstract void addTimerListener(long delay, TimerListener listener, boolean forever);

  /**
   * The delay is passed as well because listeners are grouped by delay.
   */
  public abstract void removeTimerListener(long delay, TimerListener listener);
}
