/*
 * Tests the log writers. A MultiLog subclass maps each source to a log name, or to none, and opens
 * one GenerationLogFile per name in a temp directory. An OutStreamLogger writes the same line
 * format to a byte stream. The second test shows a timer-driven log file starting new files until
 * it is closed.
 */
package de.tordera.toolset.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tordera.toolset.timer.TimerConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class LogTest {

  /**
   * Log files are read as ISO-8859-1 so each byte maps to one char.
   */
  static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
  }

  @Test
  public void multiLogWritesEachSourceToItsOwnFile() throws Exception {
    final File dir = Files.createTempDirectory("logs").toFile();
    MultiLog log = new MultiLog(10, 1) {
      public String getLogname(String source) {
        // Only sources starting with "sys$" get a log, named by the rest ("sys$queue" gives
        // "queue"); null drops the message.
        return source.startsWith("sys$") ? source.substring(4) : null;
      }
      public GenerationLogFile createLog(String source, String logname) {
        try {
          // The quotes make the whole name a literal in the name pattern, so each source always
          // writes to one fixed file.
          return new GenerationLogFile(source, dir.getPath(), "'" + logname + ".log'", 0L);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    };
    log.logMessage(new LogValue("sys$queue", LogValue.WARNING, "queue full"));
    log.logMessage(new LogValue("sys$jms", LogValue.ERROR, "login refused"));
    log.logMessage(new LogValue("other", LogValue.INFORMATION, "dropped"));
    log.logMessage(new LogValue("sys$queue", LogValue.INFORMATION, "queue ok"));
    File queue = new File(dir, "queue.log"), jms = new File(dir, "jms.log");
    // Waits up to 100 × 20 ms until queue.log exists and holds the last message, since writes can
    // arrive after logMessage returns.
    for (int i = 0; i < 100 && !(queue.exists() && read(queue).contains("queue ok")); i++) Thread.sleep(20);
    String text = read(queue);
    // Each line starts with the writer's own name, then a bracketed part, then source/LEVEL/text
    // ending in CRLF.
    assertTrue(text, text.startsWith("sys$queue: ["));
    assertTrue(text.contains("] sys$queue/WARNING/queue full\r\n"));
    assertTrue(text.contains("sys$queue/INFORMATION/queue ok"));
    // the cache of one file closed jms.log when queue.log was opened again
    assertTrue(read(jms).contains("sys$jms/ERROR/login refused"));
    // Only two files exist, so the "other" message produced no file.
    assertEquals(Arrays.asList("jms.log", "queue.log"), sorted(dir.list()));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new OutStreamLogger("router", out).logMessage(new LogValue("kernel", LogValue.INFORMATION, "started"));
    assertTrue(out.toString().matches("router: \\[.*\\] kernel/INFORMATION/started\\s*"));
  }

  static java.util.List<String> sorted(String[] names) {
    Arrays.sort(names);
    return Arrays.asList(names);
  }

  @Test
  public void logFileChangesItsGenerationOnTheTimerUntilClosed() throws Exception {
    File dir = Files.createTempDirectory("gen").toFile();
    // Seconds and milliseconds in the name give each generation its own file, and the timer starts
    // a new one every second.
    GenerationLogFile log = new GenerationLogFile("p", dir.getPath(), "'gen'-ss-SSS'.log'", TimerConstants.EVERY_SECOND);
    Thread.sleep(2200);
    log.close();
    int files = dir.list().length;
    // After about 2.2 s at least two files must exist.
    assertTrue(files >= 2);
    Thread.sleep(1500);
    // No new file appears in the 1.5 s after close, so closing stops the timer.
    assertEquals(files, dir.list().length);
  }
}
