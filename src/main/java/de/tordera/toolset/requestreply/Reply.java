/*
 * Carries the outcome of a numbered request and writes or reads it as a fixed field sequence: the
 * request number, the ok flag, then the exception as a length-prefixed serialized object. The
 * reply handler is transient and is set by Request.createReply, so it does not travel with the
 * data; without a handler, send does nothing.
 */
package de.tordera.toolset.requestreply;

import de.tordera.toolset.dump.Dumpable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The reply to a numbered request: ok, or the exception that made it fail.
 */
public abstract class Reply implements Dumpable
{
  int requestNumber = 0;
  boolean ok = false;
  Exception exception = null;
  transient ReplyHandler replyHandler = null;

  public int getRequestNumber() { return requestNumber; }
  public void setRequestNumber(int requestNumber) { this.requestNumber = requestNumber; }
  public boolean isOk() { return ok; }
  public void setOk(boolean ok) { this.ok = ok; }
  public Exception getException() { return exception; }
  public void setException(Exception exception) { this.exception = exception; }

  /**
   * Hands the reply to the reply handler of the connection its request came from.
   */
  public void send()
  {
    if (replyHandler != null)
      replyHandler.performReply(this);
  }

  /**
   * Writes a serializable object (or null) with Java serialization, length first.
   */
  public static void writeObject(DataOutputStream out, Serializable object)
    throws IOException
  {
    if (object == null)
    {
      // -1 marks null; a serialized object always has a positive length, so readObject can tell
      // the two apart.
      out.writeInt(-1);
      return;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The object is serialized into a buffer first so that its byte count can be written ahead of
    // it, letting the reader take exactly those bytes.
    ObjectOutputStream oos = new ObjectOutputStream(bytes);
    oos.writeObject(object);
    oos.close();
    out.writeInt(bytes.size());
    out.write(bytes.toByteArray());
  }

  public static Serializable readObject(DataInputStream in)
    throws IOException
  {
    int len = in.readInt();
    if (len == -1)
      return null;
    byte[] b = new byte[len];
    // readFully blocks until all len bytes arrive, or throws EOFException if the stream ends
    // first.
    in.readFully(b);
    try
    {
      return (Serializable) new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
    } catch (ClassNotFoundException e)
    {
      // The exception is wrapped so callers handle only IOException; the reader needs the
      // exception's class on its classpath.
      throw new IOException("unknown class: " + e.getMessage());
    }
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    // This order must match readContent field by field.
    out.writeInt(requestNumber);
    out.writeBoolean(ok);
    writeObject(out, exception);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    requestNumber = in.readInt();
    ok = in.readBoolean();
    exception = (Exception) readObject(in);
  }

  public String toString()
  {
    // The package prefix is stripped, so a reply class FooReply prints as "FooReply
    // [requestNumber=3, ok=true]".
    return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + " [requestNumber="
      + requestNumber + ", ok=" + ok + (exception == null ? "" : ", exception=" + exception) + "]";
  }
}
