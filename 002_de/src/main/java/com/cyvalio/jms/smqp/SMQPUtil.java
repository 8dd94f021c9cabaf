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
    MessageImpl message = MessageImpl.createInstance(in.readInt());
    message.readContent(in);
    return message;
  }
}
