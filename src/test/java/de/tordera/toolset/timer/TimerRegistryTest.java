/*
 * Tests a shared registry, reached through Singleton, that calls listeners either every fixed
 * number of milliseconds or at calendar time points. Because every test uses the same registry,
 * tearDown removes all timers so the next test starts without leftover timers. Waits use latches
 * with timeouts, so a timer that never fires fails the test instead of hanging it.
 */
package de.tordera.toolset.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class TimerRegistryTest {

  @After
  public void tearDown() {
    // Without this, timers from one test would keep firing into the next.
    TimerRegistry.Singleton().removeAllTimers();
  }

  @Test
  public void delayTimerFiresUntilItsListenerIsRemoved() throws Exception {
    final CountDownLatch fired = new CountDownLatch(3);
    final AtomicInteger count = new AtomicInteger();
    TimerListener l = new TimerListener() {
      public void performTimeAction(TimerEvent evt) {
        // Each event carries the delay the listener was registered with.
        assertEquals(20, evt.getDelay());
        count.incrementAndGet();
        fired.countDown();
      }
    };
    TimerRegistry.Singleton().addTimerListener(20L, l);
    assertTrue(fired.await(5, TimeUnit.SECONDS));
    TimerRegistry.Singleton().removeTimerListener(20L, l);
    // The first sleep lets a firing already under way finish before the count is taken. The next
    // 150 ms, seven periods, must add none.
    Thread.sleep(60);
    int after = count.get();
    Thread.sleep(150);
    assertEquals(after, count.get());
    // a new listener on the same delay gets a new timer
    final CountDownLatch again = new CountDownLatch(1);
    TimerRegistry.Singleton().addTimerListener(20L, new TimerListener() {
      public void performTimeAction(TimerEvent evt) {
        again.countDown();
      }
    });
    // Shows that events flow again after the earlier removal.
    assertTrue(again.await(5, TimeUnit.SECONDS));

    // a listener removes itself in its callback while another thread adds one through the registry
    final CountDownLatch removed = new CountDownLatch(1);
    final TimerListener other = new TimerListener() {
      public void performTimeAction(TimerEvent evt) {
      }
    };
    // The callback runs on the timer's thread and starts a second thread that registers on the
    // same delay. If that registration blocked behind the running callback, the join would give up
    // after 2 s and the latch would never count down.
    TimerRegistry.Singleton().addTimerListener(30L, new TimerListener() {
      public void performTimeAction(TimerEvent evt) {
        Thread adder = new Thread() {
          public void run() {
            TimerRegistry.Singleton().addTimerListener(30L, other);
          }
        };
        adder.start();
        try {
          adder.join(2000);
        } catch (InterruptedException e) {
        }
        // Only counts down when the adder finished, so a blocked registration fails the test.
        if (!adder.isAlive()) {
          TimerRegistry.Singleton().removeTimerListener(30L, this);
          removed.countDown();
        }
      }
    });
    assertTrue(removed.await(5, TimeUnit.SECONDS));
  }

  @Test
  public void timePointTimerFiresEverySecond() throws Exception {
    final CountDownLatch fired = new CountDownLatch(2);
    final long start = System.currentTimeMillis();
    final long[] at = new long[2];
    TimerRegistry.Singleton().addTimerListener(TimerConstants.EVERY_SECOND, new TimerListener() {
      public void performTimeAction(TimerEvent evt) {
        assertEquals(TimerConstants.EVERY_SECOND, evt.getTimePoint());
        // The remaining count 2, then 1, maps to slots 0 and 1.
        at[(int) (2 - fired.getCount())] = System.currentTimeMillis();
        fired.countDown();
      }
    });
    assertTrue(fired.await(5, TimeUnit.SECONDS));
    // The first firing comes within 1100 ms, and the next at least 900 ms later.
    assertTrue(at[0] - start <= 1100);
    assertTrue(at[1] - at[0] >= 900);
  }

  @Test
  public void timePointsLieOnTheirBoundaries() {
    java.util.Calendar cal = java.util.Calendar.getInstance();
    cal.set(2026, java.util.Calendar.MARCH, 14, 10, 20, 30);
    long now = cal.getTimeInMillis();
    // From 10:20:30 the next hourly point is 11:00.
    cal.setTimeInMillis(new TimePointTimer(TimerConstants.EVERY_HOUR).getNextTimePoint(now));
    assertEquals(11, cal.get(java.util.Calendar.HOUR_OF_DAY));
    assertEquals(0, cal.get(java.util.Calendar.MINUTE));
    // The next monthly point is midnight on the first of the following month.
    cal.setTimeInMillis(new TimePointTimer(TimerConstants.EVERY_MONTH).getNextTimePoint(now));
    assertEquals(java.util.Calendar.APRIL, cal.get(java.util.Calendar.MONTH));
    assertEquals(1, cal.get(java.util.Calendar.DAY_OF_MONTH));
    assertEquals(0, cal.get(java.util.Calendar.HOUR_OF_DAY));
  }
}
