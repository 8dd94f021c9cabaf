/*
 * Tests that an object written by Dumpalizer.dump is rebuilt by Dumpalizer.construct, which asks
 * the factory for a fresh instance by the dump id and lets it read its own content. A second read
 * then meets an id the factory does not know, and construct reports it through a
 * NullPointerException with a fixed message.
 */
package de.tordera.toolset.dump;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class DumpTest {

  /**
   * Writes and reads its fields in the same order, an int then a UTF string, so one content block
   * round-trips.
   */
  static class Point implements Dumpable {
    int x;
    String name;
    public int getDumpId() { return 7; }
    public void writeContent(DataOutputStream dos) throws IOException { dos.writeInt(x); dos.writeUTF(name); }
    public void readContent(DataInputStream dis) throws IOException { x = dis.readInt(); name = dis.readUTF(); }
  }

  /**
   * Knows only id 7; any other id gives null.
   */
  static final DumpableFactory FACTORY = new DumpableFactory() {
    public Dumpable createDumpable(int dumpId) {
      return dumpId == 7 ? new Point() : null;
    }
  };

  @Test
  public void dumpablesAreRebuiltByTheirId() throws Exception {
    Point p = new Point();
    p.x = 42;
    p.name = "origin";
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    Dumpalizer.dump(out, p);
    // A bare int follows the dump, so the second construct reads 99 as the next dump id.
    out.writeInt(99);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    Point q = (Point) Dumpalizer.construct(in, FACTORY);
    assertEquals(42, q.x);
    assertEquals("origin", q.name);
    try {
      Dumpalizer.construct(in, FACTORY);
      // Reached only if construct returns for id 99 instead of throwing.
      throw new AssertionError("unknown id accepted");
    } catch (NullPointerException expected) {
      assertEquals("factory.createDumpable for dump id 99 returns null", expected.getMessage());
    }
  }
}
