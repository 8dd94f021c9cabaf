/*
 * Runs repeating timers on threadpool threads, with one DelayTimer runnable for each timer thread.
 * Registrations with forever set share one DelayTimer per delay, kept in timers. Other
 * registrations each get their own DelayTimer in listeners, which also repeats until it is
 * emptied. startup must run before any listener is added, because it fetches the threadpool that
 * starts every DelayTimer. Removing the last listener of a timer stops it, and shutdown stops them
 * all.
 */
package com.cyvalio.router.swiftlets.timer;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;
import com.cyvalio.swiftlet.timer.TimerSwiftlet;
import com.cyvalio.swiftlet.timer.event.TimerEvent;
import com.cyvalio.swiftlet.timer.event.TimerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TimerSwiftletImpl extends TimerSwiftlet {

    /**
     * Assigned in startup; a null value here makes every later run call fail and the timer thread
     * is never started.
     */
    ThreadpoolSwiftlet threadpoolSwiftlet = null;
    /**
     * Keyed by String.valueOf(delay), so a delay of 500 ms is stored under "500" and shared by
     * every forever listener with that delay.
     */
    HashMap timers = new HashMap();
    /**
     * One DelayTimer per non-forever registration, even when two registrations use the same delay.
     */
    ArrayList listeners = new ArrayList();

    public Configuration getConfigurationTemplate() {
        MetaData meta = new MetaData("Timer Swiftlet",
                "Example Vendor, Sampletown/Exampleland", "1.2", "Manages Timers");
        meta.setName("sys$timer");
        meta.setClassName("com.cyvalio.router.swiftlets.timer.TimerSwiftletImpl");
        return new Configuration(meta);
    }

    public synchronized void addTimerListener(long delay, TimerListener listener,
            boolean forever) {
        if (forever) {
            // A second forever listener with delay 500 finds the timer under "500" and joins its
            // list instead of starting another thread.
            DelayTimer delayTimer = (DelayTimer) timers.get(String.valueOf(delay));
            if (delayTimer == null) {
                delayTimer = new DelayTimer(delay, listener);
                timers.put(String.valueOf(delay), delayTimer);
                try {
                    // The new thread waits one full delay before its first callback.
                    threadpoolSwiftlet.run(this.getName(), "Reuse-Timer, delay="
                            + delay, delayTimer);
                } catch (Exception ignored) {
                }
            } else
                delayTimer.addTimerListener(listener);
        } else {
            DelayTimer delayTimer = new DelayTimer(delay, listener);
            listeners.add(delayTimer);
            try {
                threadpoolSwiftlet.run(this.getName(), "Timer, delay=" + delay,
                        delayTimer);
            } catch (Exception ignored) {
            }
        }
    }

    public synchronized void removeTimerListener(long delay, TimerListener listener) {
        // Removes the listener from each per-registration timer in turn, and returns as soon as
        // one of them becomes empty and is stopped, without checking the shared timers.
        for (int i = 0; i < listeners.size(); i++) {
            DelayTimer delayTimer = (DelayTimer) listeners.get(i);
            delayTimer.removeTimerListener(listener);
            if (delayTimer.isEmpty()) {
                // Wakes the waiting thread so it exits now instead of after the rest of its delay.
                delayTimer.stopTimer();
                listeners.remove(i);
                return;
            }
        }
        // Reached only when no per-registration timer was emptied above.
        DelayTimer delayTimer = (DelayTimer) timers.get(String.valueOf(delay));
        if (delayTimer != null) {
            delayTimer.removeTimerListener(listener);
            if (delayTimer.isEmpty()) {
                delayTimer.stopTimer();
                timers.remove(String.valueOf(delay));
            }
        }
    }

    protected void startup(Configuration config) throws SwiftletException {
        // Each startup begins with an empty per-registration list.
        listeners = new ArrayList();
        threadpoolSwiftlet = (ThreadpoolSwiftlet) SwiftletManager.getInstance()
                .getSwiftlet("sys$threadpool");
    }

    protected synchronized void shutdown() throws SwiftletException {
        for (int i = 0; i < listeners.size(); i++) {
            DelayTimer delayTimer = (DelayTimer) listeners.get(i);
            delayTimer.stopTimer();
        }
        listeners.clear();
        // Leaves listeners null, so startup must assign a new list before timers are added again.
        listeners = null;
        for (Iterator iter = timers.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            DelayTimer delayTimer = (DelayTimer) entry.getValue();
            delayTimer.stopTimer();
        }
        timers.clear();
    }

    /**
     * Loops on its own monitor: it waits delay ms, copies the listener list, and calls each
     * listener. It ends once the list is empty. Changes to the list lock the list itself, while
     * wait and notify use this object.
     */
    private class DelayTimer implements Runnable {
        long delay = 0;
        ArrayList listeners = new ArrayList();

        DelayTimer(long delay, TimerListener listener) {
            this.delay = delay;
            listeners.add(listener);
        }

        void addTimerListener(TimerListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        void removeTimerListener(TimerListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        boolean isEmpty() {
            return listeners.size() == 0;
        }

        /**
         * The list is cleared before notify, so a woken thread sees it empty and breaks; in the
         * other order it could fire once more and wait a full delay again.
         */
        void stopTimer() {
            synchronized (listeners) {
                listeners.clear();
            }
            synchronized (this) {
                notify();
            }
        }

        // compares against a delay given as String key
        public boolean equals(Object obj) {
            return Long.valueOf((String) obj).longValue() == delay;
        }

        public void run() {
            while (true) {
                try {
                    synchronized (this) {
                        // With a delay of 0, wait blocks until stopTimer notifies, so such a timer
                        // never fires on its own.
                        wait(delay);
                    }
                } catch (Exception ignored) {
                }
                Object[] current;
                synchronized (listeners) {
                    // Leaving the loop ends run and gives the pool thread back.
                    if (listeners.size() == 0)
                        break;
                    current = listeners.toArray();
                }
                for (int i = 0; i < current.length; i++) {
                    TimerListener listener = (TimerListener) current[i];
                    // Callbacks run on a copy of the list, outside its lock, so that they may
                    // add or remove listeners while another thread holds the swiftlet.
                    listener.performTimeAction(new TimerEvent(
                            TimerSwiftletImpl.this, delay));
                }
            }
        }
    }
}
