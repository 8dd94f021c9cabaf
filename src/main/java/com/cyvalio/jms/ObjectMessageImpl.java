/*
 * Stores a serializable object as Java-serialized bytes and carries those bytes on the wire.
 * setObject serializes at once, and getObject deserializes a fresh instance from the stored bytes
 * on each call. writeBody and readBody frame the bytes with a length prefix, where -1 means there
 * is no body.
 */
package com.cyvalio.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * A message whose body is a serializable object, kept in its serialized form.
 */
public class ObjectMessageImpl extends MessageImpl implements ObjectMessage
{
  /**
   * Serialized form of the object. Null means no body, which differs from a zero-length array.
   */
  byte[] body = null;

  protected int getType()
  {
    return TYPE_OBJECT_MESSAGE;
  }

  public void setObject(Serializable object)
    throws JMSException
  {
    if (object == null)
    {
      body = null;
      return;
    }
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(object);
      out.close();
      // The bytes are taken at set time, so later changes to the passed object do not reach the
      // message.
      body = bytes.toByteArray();
    } catch (IOException e)
    {
      JMSException jmse = new JMSException("unable to serialize the object: " + e);
      jmse.setLinkedException(e);
      throw jmse;
    }
  }

  public Serializable getObject()
    throws JMSException
  {
    if (body == null)
      return null;
    try
    {
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body));
      // Any failure here is wrapped below with the cause linked, including a missing class or a
      // result that is not Serializable.
      return (Serializable) in.readObject();
    } catch (Exception e)
    {
      JMSException jmse = new JMSException("unable to deserialize the object: " + e);
      jmse.setLinkedException(e);
      throw jmse;
    }
  }

  public void clearBody()
  {
    body = null;
  }

  protected void writeBody(DataOutputStream out) throws IOException
  {
    // Length prefix: a 3-byte body is written as int 3 followed by the 3 bytes, and a null body as
    // -1 alone.
    out.writeInt(body == null ? -1 : body.length);
    if (body != null)
      out.write(body);
  }

  protected void readBody(DataInputStream in) throws IOException
  {
    int len = in.readInt();
    // Mirrors writeBody: -1 restores null, while 0 gives an empty array.
    body = len == -1 ? null : new byte[len];
    if (body != null)
      in.readFully(body);
  }
}
