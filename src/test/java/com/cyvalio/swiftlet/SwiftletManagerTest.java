/*
 * Tests the swiftlet kernel: it starts a router from an XML file and applies the attribute values
 * onto a swiftlet's configuration template. The template's rules cover type, minimum, allowed
 * values, read-only, default from another property and mandatory. The tests also check that bad
 * configs are refused and that whatever had started gets stopped, and they exercise the timer and
 * thread pool swiftlets. Sample stores the configuration it was started with in a static field and
 * clears it on shutdown, which lets the tests inspect it. tearDown shuts the router down after
 * each test.
 */
package com.cyvalio.swiftlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvalio.admin.protocol.AdminProtocol;
import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;
import com.cyvalio.mgmt.PropertyChangeException;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;
import com.cyvalio.swiftlet.timer.TimerSwiftlet;
import com.cyvalio.swiftlet.timer.event.TimerEvent;
import com.cyvalio.swiftlet.timer.event.TimerListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class SwiftletManagerTest {

  /** A swiftlet whose template has every kind of rule the kernel applies. */
  public static class Sample extends Swiftlet {
    /**
     * Static so that a test can read it after startRouter; startup sets it and shutdown clears it.
     */
    static Configuration started;
    /**
     * size is an Integer with minimum 10 and default 100, mode allows only "fast" or "safe" with
     * default "safe", and id is read-only. The items list holds entities whose owner is mandatory
     * and whose size defaults from the swiftlet's own size.
     */
    public Configuration getConfigurationTemplate() {
      MetaData meta = new MetaData("Sample", "test", "1", "Sample");
      meta.setName("sys$sample");
      Configuration config = new Configuration(meta);
      Property size = new Property("size");
      size.setType(Integer.class);
      size.setMinValue(Integer.valueOf(10));
      size.setDefaultValue(Integer.valueOf(100));
      config.addProperty("size", size);
      Property mode = new Property("mode");
      mode.setPossibleValues(Arrays.asList("fast", "safe"));
      mode.setDefaultValue("safe");
      config.addProperty("mode", mode);
      Property id = new Property("id");
      id.setReadOnly(true);
      config.addProperty("id", id);
      Entity item = new Entity("items", "Item", "Item", null);
      Property itemSize = new Property("size");
      itemSize.setType(Integer.class);
      // An item without its own size follows the swiftlet's size: item a shows 50 after start and
      // 70 once size is set to 70.
      itemSize.setDefaultProp(size);
      item.addProperty("size", itemSize);
      Property owner = new Property("owner");
      owner.setMandatory(true);
      item.addProperty("owner", owner);
      config.addEntity(new EntityList("items", "Items", "Items", null, item));
      return config;
    }
    protected void startup(Configuration config) { started = config; }
    protected void shutdown() { started = null; }
  }

  /**
   * Writes each config to a new temp file, with threadpool and timer first and then sampleXml, and
   * returns the file's path.
   */
  static String router(String sampleXml) throws Exception {
    File f = File.createTempFile("router", ".xml");
    Files.write(f.toPath(), ("<router name=\"testrouter\">"
        + "<swiftlet name=\"sys$threadpool\" class=\"" + ThreadpoolSwiftlet.class.getName() + "\"/>"
        + "<swiftlet name=\"sys$timer\" class=\"com.cyvalio.router.swiftlets.timer.TimerSwiftletImpl\"/>"
        + sampleXml + "</router>").getBytes("UTF-8"));
    return f.getPath();
  }

  /**
   * Left unclosed so that each test can append attributes and then either "/>" or children with a
   * closing tag.
   */
  static final String SAMPLE = "<swiftlet name=\"sys$sample\" class=\"" + Sample.class.getName() + "\"";

  @After
  public void tearDown() {
    SwiftletManager.getInstance().shutdownRouter();
  }

  @Test
  public void configIsAppliedOntoTheTemplate() throws Exception {
    // size 50 replaces the default 100 and mode keeps its default "safe"; item b sets its own size
    // of 20.
    SwiftletManager.getInstance().startRouter(router(SAMPLE + " size=\"50\" id=\"x1\">"
        + "<items><item name=\"a\" owner=\"ann\"/><item name=\"b\" owner=\"bob\" size=\"20\"/></items></swiftlet>"));
    assertEquals("testrouter", SwiftletManager.getInstance().getRouterName());
    Configuration config = Sample.started;
    assertEquals(50, config.getProperty("size").getValue());
    assertEquals("safe", config.getProperty("mode").getValue());
    assertEquals("x1", config.getProperty("id").getValue());
    Entity items = config.getEntity("items");
    // an item without a size takes the swiftlet's
    assertEquals(50, items.getEntity("a").getProperty("size").getValue());
    assertEquals(20, items.getEntity("b").getProperty("size").getValue());

    // read-only after start, by value and by command
    try {
      // After start, setting a read-only property throws PropertyChangeException.
      config.getProperty("id").setValue("x2");
      fail();
    } catch (PropertyChangeException expected) {
    }
    // A refused command returns an array whose first element is AdminProtocol.ERROR; a command
    // that succeeds returns null, as the next line shows.
    String[] result = config.getCommandRegistry().executeCommand(null, new String[] {"set", "id", "x2"});
    assertEquals(AdminProtocol.ERROR, result[0]);
    assertNull(config.getCommandRegistry().executeCommand(null, new String[] {"set", "size", "70"}));
    assertEquals(70, items.getEntity("a").getProperty("size").getValue());
    // The "new" command takes the item name followed by property and value pairs, here owner =
    // "cid".
    assertNull(((EntityList) items).getCommandRegistry().executeCommand(null, new String[] {"new", "c", "owner", "cid"}));
    assertEquals("cid", items.getEntity("c").getProperty("owner").getValue());

    SwiftletManager.getInstance().shutdownRouter();
    // Shutdown calls Sample's shutdown and removes the swiftlets from the manager.
    assertNull(Sample.started);
    assertNull(SwiftletManager.getInstance().getSwiftlet("sys$timer"));
  }

  /**
   * Expects startRouter to throw a SwiftletException whose message contains the reason. It then
   * checks that the thread pool, which starts before the sample, is no longer registered.
   */
  static void refused(String sampleXml, String reason) throws Exception {
    try {
      SwiftletManager.getInstance().startRouter(router(sampleXml));
      fail("accepted: " + sampleXml);
    } catch (SwiftletException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(reason));
    }
    // what had started is stopped again
    assertNull(SwiftletManager.getInstance().getSwiftlet("sys$threadpool"));
  }

  @Test
  public void badConfigsAreRefused() throws Exception {
    refused("<swiftlet name=\"sys$x\" class=\"com.cyvalio.NoSuchSwiftlet\"/>", "unable to create class");
    // "big" isn't an Integer, 5 is below the minimum 10, "slow" isn't an allowed value, colour
    // isn't in the template, and item a lacks the mandatory owner.
    refused(SAMPLE + " size=\"big\"/>", "not a value of type java.lang.Integer");
    refused(SAMPLE + " size=\"5\"/>", "below the minimum 10");
    refused(SAMPLE + " mode=\"slow\"/>", "is not one of [fast, safe]");
    refused(SAMPLE + " colour=\"red\"/>", "unknown property 'colour'");
    refused(SAMPLE + "><items><item name=\"a\"/></items></swiftlet>", "mandatory property 'owner'");
  }

  @Test
  public void timerFiresUntilItsListenerIsRemoved() throws Exception {
    // An empty sampleXml starts only the thread pool and the timer.
    SwiftletManager.getInstance().startRouter(router(""));
    TimerSwiftlet timer = (TimerSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$timer");
    final CountDownLatch fired = new CountDownLatch(2);
    final AtomicInteger count = new AtomicInteger();
    TimerListener l = new TimerListener() {
      public void performTimeAction(TimerEvent event) {
        count.incrementAndGet();
        fired.countDown();
      }
    };
    // The latch of 2 waits for two firings of the listener registered under 30.
    timer.addTimerListener(30, l, true);
    assertTrue(fired.await(5, TimeUnit.SECONDS));
    timer.removeTimerListener(30, l);
    // The first sleep lets a firing that is already under way finish; after that, the count must
    // stay the same for the next 150 ms.
    Thread.sleep(60);
    int after = count.get();
    Thread.sleep(150);
    assertEquals(after, count.get());

    // a listener of a timer of its own removes itself in its callback, while another thread
    // goes through the timers
    final TimerSwiftlet t = timer;
    // The callback starts another thread that removes l under 20 and waits up to 2000 ms for it.
    // The latch counts down only if that thread finished, so a removal that blocks while a
    // callback runs makes the await below fail.
    final CountDownLatch removed = new CountDownLatch(1);
    timer.addTimerListener(20, new TimerListener() {
      public void performTimeAction(TimerEvent event) {
        Thread other = new Thread() {
          public void run() {
            t.removeTimerListener(20, l);
          }
        };
        other.start();
        try {
          other.join(2000);
        } catch (InterruptedException e) {
        }
        if (!other.isAlive()) {
          t.removeTimerListener(20, this);
          removed.countDown();
        }
      }
    }, false);
    assertTrue(removed.await(5, TimeUnit.SECONDS));

    final CountDownLatch once = new CountDownLatch(1);
    ThreadpoolSwiftlet pool = (ThreadpoolSwiftlet) SwiftletManager.getInstance().getSwiftlet("sys$threadpool");
    // The latch shows that a task dispatched to the pool "test" really ran.
    pool.getPool("test").dispatchTask(new Runnable() {
      public void run() {
        once.countDown();
      }
    });
    assertTrue(once.await(5, TimeUnit.SECONDS));
  }
}
