package de.tordera.toolset.timer;

import java.util.Calendar;

/**
 * A thread that fires at each time point of its kind (TimerConstants): at the start of every
 * second, minute, hour, day, week or month. Its listeners are kept and started as
 * DelayTimer does.
 */
public class TimePointTimer extends DelayTimer {

   byte timePoint = 0;

   /**
    * The delay of 0 is unused because run is replaced. As a daemon the thread does not keep the
    * JVM alive.
    */
   public TimePointTimer(byte timePoint) {
      super(0);
      this.timePoint = timePoint;
      setDaemon(true);
   }

   /**
    * @return the next time point after now, in milliseconds
    */
   long getNextTimePoint(long now) {
      // Example for EVERY_HOUR at 10:17:42.500: the fields below the hour are zeroed to give
      // 10:00:00.000, and one hour is added to give 11:00:00.000. The >= tests need the
      // TimerConstants values ordered from second to month. EVERY_SECOND and any unmatched value
      // step by SECOND.
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(now);
      cal.set(Calendar.MILLISECOND, 0);
      int field = Calendar.SECOND;
      if (timePoint >= TimerConstants.EVERY_MINUTE) cal.set(Calendar.SECOND, 0);
      if (timePoint >= TimerConstants.EVERY_HOUR) cal.set(Calendar.MINUTE, 0);
      if (timePoint >= TimerConstants.EVERY_DAY) cal.set(Calendar.HOUR_OF_DAY, 0);
      switch (timePoint) {
         case TimerConstants.EVERY_MINUTE: field = Calendar.MINUTE; break;
         case TimerConstants.EVERY_HOUR: field = Calendar.HOUR_OF_DAY; break;
         case TimerConstants.EVERY_DAY: field = Calendar.DAY_OF_MONTH; break;
         case TimerConstants.EVERY_WEEK:
            field = Calendar.WEEK_OF_YEAR;
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            break;
         case TimerConstants.EVERY_MONTH:
            field = Calendar.MONTH;
            cal.set(Calendar.DAY_OF_MONTH, 1);
            break;
      }
      while (cal.getTimeInMillis() <= now) cal.add(field, 1);
      // The loop uses <=, so a now that falls exactly on a time point yields the following one.
      return cal.getTimeInMillis();
   }

   public void run() {
      long next = getNextTimePoint(System.currentTimeMillis());
      while (true) {
         long wait = next - System.currentTimeMillis();
         if (wait > 0) {
            try {
               Thread.sleep(wait);
            }
            catch (Exception e) {}
         }
         if (shouldStop) return;
         // A wake-up before next (an interrupt or a short sleep) goes back to waiting without
         // firing.
         if (System.currentTimeMillis() < next) continue;

         fireTimerEvent(new TimerEvent(this, timePoint));
         if (shouldStop) return;
         // Taking the later of next and now after a late wake-up skips points already passed,
         // instead of firing them one after another.
         next = getNextTimePoint(Math.max(next, System.currentTimeMillis()));
      }
   }
}
