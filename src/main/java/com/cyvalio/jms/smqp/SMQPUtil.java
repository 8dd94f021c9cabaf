/*
 * Writes and reads the nullable fields of SMQP messages over DataOutputStream and DataInputStream,
 * putting a presence flag or a length before each value. Nothing in the stream names a field, so
 * each read must be called in the same order and for the same kind of value as the matching write.
 */
package com.cyvalio.jms.smqp;

import com.cyvalio.jms.MessageImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes and reads the values of SMQP requests and replies that may be null.
 */
class SMQPUtil
{
  static void writeString(DataOutputStream out, String s)
    throws IOException
  {
    // writeUTF throws UTFDataFormatException when the string's encoded form exceeds 65535 bytes,
    // so very long strings fail here.
    out.writeBoolean(s != null);
    if (s != null)
      out.writeUTF(s);
  }

  static String readString(DataInputStream in)
    throws IOException
  {
    return in.readBoolean() ? in.readUTF() : null;
  }

  static void writeMessage(DataOutputStream out, MessageImpl message)
    throws IOException
  {
    out.writeBoolean(message != null);
    if (message != null)
      message.writeContent(out);
  }

  static MessageImpl readMessage(DataInputStream in)
    throws IOException
  {
    if (!in.readBoolean())
      return null;
    // The int read here comes first in what writeContent wrote, and createInstance uses it to make
    // the message before its content is read.
    MessageImpl message = MessageImpl.createInstance(in.readInt());
    message.readContent(in);
    return message;
  }

  static void writeInts(DataOutputStream out, int[] values)
    throws IOException
  {
    // Length -1 marks a null array and 0 an empty one; for example {7, 9} writes the ints 2, 7, 9.
    out.writeInt(values == null ? -1 : values.length);
    for (int i = 0; values != null && i < values.length; i++)
      out.writeInt(values[i]);
  }

  static int[] readInts(DataInputStream in)
    throws IOException
  {
    int n = in.readInt();
    int[] values = n == -1 ? null : new int[n];
    for (int i = 0; i < n; i++)
      values[i] = in.readInt();
    return values;
  }

  static void writeMessages(DataOutputStream out, MessageImpl[] messages)
    throws IOException
  {
    out.writeInt(messages == null ? -1 : messages.length);
    for (int i = 0; messages != null && i < messages.length; i++)
      writeMessage(out, messages[i]);
  }

  static MessageImpl[] readMessages(DataInputStream in)
    throws IOException
  {
    int n = in.readInt();
    MessageImpl[] messages = n == -1 ? null : new MessageImpl[n];
    for (int i = 0; i < n; i++)
      messages[i] = readMessage(in);
    return messages;
  }
}
