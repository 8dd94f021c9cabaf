/*
 * Singleton registry that lets listeners share one timer per distinct delay or time-point code. A
 * timer is created the first time its key is used. It is dropped from its table once its last
 * listener is removed. Every method is synchronized on the registry, while listener callbacks run
 * on the timer threads.
 */
package de.tordera.toolset.timer;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimerRegistry {

   Hashtable delayTimers = null;
   Hashtable timePointTimers = null;
   private static TimerRegistry _singleton = null;

   private TimerRegistry() {
      delayTimers = new Hashtable();
      timePointTimers = new Hashtable();
   }

   /**
    * Creates the instance on the first call and returns that same instance afterwards.
    */
   public static TimerRegistry Singleton() {
      if (_singleton == null) {
         _singleton = new TimerRegistry();
      }
      return _singleton;
   }

   public synchronized void addTimerListener(long delay, TimerListener l) {
      // Delay 1000 becomes key "1000"; every listener with that delay shares one DelayTimer, and
      // time-point codes live in their own table, so the keys cannot clash.
      String key = String.valueOf(delay);
      DelayTimer timer = (DelayTimer) delayTimers.get(key);
      if (timer == null) {
         timer = new DelayTimer(delay);
         delayTimers.put(key, timer);
      }
      // DelayTimer starts its thread when its listener count reaches one.
      timer.addTimerListener(l);
   }

   public synchronized void addTimerListener(byte timePoint, TimerListener l) {
      String key = String.valueOf(timePoint);
      TimePointTimer timer = (TimePointTimer) timePointTimers.get(key);
      if (timer == null) {
         timer = new TimePointTimer(timePoint);
         timePointTimers.put(key, timer);
      }
      timer.addTimerListener(l);
   }

   public synchronized void removeTimerListener(long delay, TimerListener l) {
      String key = String.valueOf(delay);
      DelayTimer timer = (DelayTimer) delayTimers.get(key);
      if (timer != null) {
         timer.removeTimerListener(l);
         // When the last listener leaves, DelayTimer stops its thread. Dropping the timer here
         // makes a later add build a fresh one, because a Thread cannot be started twice.
         if (timer.getTimerListenerCount() == 0) {
            delayTimers.remove(key);
         }
      }

   }

   public synchronized void removeTimerListener(byte timePoint, TimerListener l) {
      String key = String.valueOf(timePoint);
      TimePointTimer timer = (TimePointTimer) timePointTimers.get(key);
      if (timer != null) {
         timer.removeTimerListener(l);
         if (timer.getTimerListenerCount() == 0) {
            timePointTimers.remove(key);
         }
      }
   }

   public synchronized void removeTimer(long delay) {
      String key = String.valueOf(delay);
      DelayTimer timer = (DelayTimer) delayTimers.get(key);
      if (timer != null) {
         // Clears the listeners and interrupts the sleep; the thread then returns at its stop
         // check before firing again.
         timer.removeAllTimerListener();
         delayTimers.remove(key);
      }
   }

   public synchronized void removeTimer(byte timePoint) {
      String key = String.valueOf(timePoint);
      TimePointTimer timer = (TimePointTimer) timePointTimers.get(key);
      if (timer != null) {
         timer.removeAllTimerListener();
         timePointTimers.remove(key);
      }
   }

   /**
    * Stops every timer in both tables and empties them, so later adds create new timers.
    */
   public synchronized void removeAllTimers() {
      Enumeration en = delayTimers.elements();
      DelayTimer timer = null;
      while (en.hasMoreElements()) {
         timer = (DelayTimer) en.nextElement();
         timer.removeAllTimerListener();
      }
      delayTimers.clear();

      en = timePointTimers.elements();
      TimePointTimer timer2 = null;
      while (en.hasMoreElements()) {
         timer2 = (TimePointTimer) en.nextElement();
         timer2.removeAllTimerListener();
      }
      timePointTimers.clear();
   }
}
