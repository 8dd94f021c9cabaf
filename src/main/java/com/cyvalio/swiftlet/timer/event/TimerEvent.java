package com.cyvalio.swiftlet.timer.event;

import java.util.EventObject;

public class TimerEvent extends EventObject
{
  /**
   * The delay of the timer that fired, in milliseconds.
   */
  long delay = 0;

  public TimerEvent(Object source, long delay)
  {
    super(source);
    this.delay = delay;
  }

  public long getDelay()
  {
    return delay;
  }
}
