/*
 * Deflates a whole byte array in one pass and inflates it back, draining each through a 4 KB
 * buffer into a growing output stream. Malformed or truncated input surfaces as an IOException.
 */
package de.tordera.toolset.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compresses and decompresses byte arrays (deflate).
 */
public class Compressor {

  public static byte[] compress(byte[] b) {
    Deflater deflater = new Deflater();
    deflater.setInput(b);
    deflater.finish();
    // Only a starting capacity; the stream grows as needed.
    ByteArrayOutputStream out = new ByteArrayOutputStream(b.length / 2 + 16);
    byte[] buffer = new byte[4096];
    while (!deflater.finished()) {
      out.write(buffer, 0, deflater.deflate(buffer));
    }
    deflater.end();
    return out.toByteArray();
  }

  public static byte[] decompress(byte[] b) throws IOException {
    Inflater inflater = new Inflater();
    inflater.setInput(b);
    ByteArrayOutputStream out = new ByteArrayOutputStream(b.length * 2 + 16);
    byte[] buffer = new byte[4096];
    try {
      while (!inflater.finished()) {
        int n = inflater.inflate(buffer);
        // No output while the inflater wants more input or a dictionary means the data ended
        // early; without this check the loop would spin forever.
        if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
          throw new IOException("truncated compressed data");
        out.write(buffer, 0, n);
      }
    } catch (DataFormatException e) {
      throw new IOException(e.toString());
    } finally {
      inflater.end();
    }
    return out.toByteArray();
  }
}
