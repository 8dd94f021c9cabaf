package com.cyvalio.swiftlet.timer.event;

import java.util.EventListener;

public interface TimerListener extends EventListener
{
  /**
   * Called every delay milliseconds of the timer it was added with.
   */
  public void performTimeAction(TimerEvent event);
}
