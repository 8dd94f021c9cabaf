/*
 * Byte codes for the repeat intervals of time-point timers, passed to the byte overloads of
 * TimerRegistry.
 */
package de.tordera.toolset.timer;

public class TimerConstants {

   public final static byte EVERY_SECOND = 0;
   public final static byte EVERY_MINUTE = 1;
   public final static byte EVERY_HOUR = 2;
   public final static byte EVERY_DAY = 3;
   public final static byte EVERY_WEEK = 4;
   public final static byte EVERY_MONTH = 5;

}
