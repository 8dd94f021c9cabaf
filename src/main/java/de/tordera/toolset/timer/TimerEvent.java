/*
 * Event handed to TimerListener, carrying either a delay in milliseconds or a time-point code.
 * Whichever constructor is used leaves the other field at zero.
 */
package de.tordera.toolset.timer;

import java.util.EventObject;

public class TimerEvent extends EventObject {

   byte timePoint = 0;
   long delay = 0;

   public TimerEvent(Object source, long delay) {
      super(source);
      this.delay = delay;
   }

   public TimerEvent(Object source, byte timePoint) {
      super(source);
      this.timePoint = timePoint;
   }

   public long getDelay() {
      return delay;
   }

   public byte getTimePoint() {
      return timePoint;
   }

}
