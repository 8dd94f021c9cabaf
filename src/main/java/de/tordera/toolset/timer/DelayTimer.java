package de.tordera.toolset.timer;

import java.util.Vector;

/**
 * Each instance is a thread that can be started once; it fires every delay milliseconds until
 * stopped.
 */
public class DelayTimer extends Thread {

   Vector listeners = null;
   long delay = 0;
   boolean shouldStop = false;

   public DelayTimer(long delay) {
      this.delay = delay;
      listeners = new Vector();
   }

   public long getDelay() {
      return delay;
   }

   public void addTimerListener(TimerListener l) {
      synchronized (listeners) {
         listeners.addElement(l);
      }

      // The first listener starts the thread; if the count drops to zero and rises again, start is
      // called a second time and throws IllegalThreadStateException.
      if (listeners.size() == 1) {
         shouldStop = false;
         start();
      }
   }

   public void removeTimerListener(TimerListener l) {
      synchronized (listeners) {
         listeners.removeElement(l);
      }
      if (listeners.size() == 0) {
         shouldStop = true;
         // The interrupt wakes the sleep early so the thread sees shouldStop and ends without
         // firing.
         interrupt();
      }
   }

   public void removeAllTimerListener() {
      synchronized (listeners) {
         listeners.removeAllElements();
      }
      shouldStop = true;
      interrupt();
   }

   public int getTimerListenerCount() {
      return listeners.size();
   }

   void fireTimerEvent(TimerEvent evt) {
      // Listeners run on this timer thread on a copy of the list, outside its lock, so that they
      // may add or remove listeners while another thread does so through the registry, and a
      // listener that removes itself doesn't take the tick from the next one.
      Object[] current = listeners.toArray();
      for (int i = 0; i < current.length; ++i) {
         ( (TimerListener)current[i]).performTimeAction(evt);
      }
   }

   public void setStop() {
      shouldStop = true;
   }

   public void run() {
      while (true) {
         try {
            Thread.sleep(delay);
         }
         catch (Exception e) {}
         if (shouldStop) return;

         fireTimerEvent(new TimerEvent(this, delay));
         // Checked again so a stop requested during a listener callback ends the thread before the
         // next sleep.
         if (shouldStop) return;
      }
   }


}
