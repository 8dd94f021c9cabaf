/*
 * Keeps a message's JMS headers, typed properties and routing data, and serializes them in a fixed
 * field order. writeContent writes the type code first and then every field. The reader of the
 * stream reads that code, calls createInstance and then readContent, which reads the remaining
 * fields in the same order. Subclasses add their body through writeBody and readBody, which run
 * last. Typed property getters go through getProperty, which applies JMS conversion rules and
 * returns the stored object, which may be narrower than the one asked for. Each typed getter then
 * narrows it with the matching Number or Boolean method.
 */
package com.cyvalio.jms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;

/**
 * A JMS message of the router: headers, typed properties and the routing fields (source and
 * destination router, the routers it passed). writeContent writes the message type first, so
 * createInstance can build the right class before readContent reads the rest.
 */
public class MessageImpl implements Message
{
  /**
   * createInstance maps code 1 to ObjectMessageImpl and any other code to MessageImpl.
   */
  public static final int TYPE_MESSAGE = 0;
  public static final int TYPE_OBJECT_MESSAGE = 1;

  String messageId = null;
  long timestamp = 0;
  String correlationId = null;
  DestinationImpl replyTo = null;
  DestinationImpl destination = null;
  int deliveryMode = DeliveryMode.PERSISTENT;
  boolean redelivered = false;
  String type = null;
  long expiration = 0;
  /**
   * Priority 4 is the JMS default priority.
   */
  int priority = 4;
  /**
   * Insertion order is kept, so properties are enumerated and written in the order they were first
   * set; setting an existing name again keeps its place.
   */
  Map properties = new LinkedHashMap();
  String sourceRouter = null;
  String destRouter = null;
  /**
   * The names of the routers the message has passed; hasHop checks it.
   */
  List hops = new ArrayList();

  public static MessageImpl createInstance(int type)
  {
    return type == TYPE_OBJECT_MESSAGE ? new ObjectMessageImpl() : new MessageImpl();
  }

  /**
   * Subclasses override this to give the code that writeContent puts first.
   */
  protected int getType()
  {
    return TYPE_MESSAGE;
  }

  // headers

  public String getJMSMessageID() { return messageId; }
  public void setJMSMessageID(String id) { messageId = id; }
  public long getJMSTimestamp() { return timestamp; }
  public void setJMSTimestamp(long timestamp) { this.timestamp = timestamp; }
  /**
   * Bytes are converted with the platform's default charset in both directions.
   */
  public byte[] getJMSCorrelationIDAsBytes() { return correlationId == null ? null : correlationId.getBytes(); }
  public void setJMSCorrelationIDAsBytes(byte[] id) { correlationId = id == null ? null : new String(id); }
  public void setJMSCorrelationID(String id) { correlationId = id; }
  public String getJMSCorrelationID() { return correlationId; }
  public Destination getJMSReplyTo() { return (Destination) replyTo; }
  /**
   * Only DestinationImpl instances are accepted; any other Destination throws ClassCastException.
   */
  public void setJMSReplyTo(Destination replyTo) { this.replyTo = (DestinationImpl) replyTo; }
  public Destination getJMSDestination() { return (Destination) destination; }
  public void setJMSDestination(Destination destination) { this.destination = (DestinationImpl) destination; }
  public int getJMSDeliveryMode() { return deliveryMode; }
  public void setJMSDeliveryMode(int deliveryMode) { this.deliveryMode = deliveryMode; }
  public boolean getJMSRedelivered() { return redelivered; }
  public void setJMSRedelivered(boolean redelivered) { this.redelivered = redelivered; }
  public String getJMSType() { return type; }
  public void setJMSType(String type) { this.type = type; }
  public long getJMSExpiration() { return expiration; }
  public void setJMSExpiration(long expiration) { this.expiration = expiration; }
  public int getJMSPriority() { return priority; }
  public void setJMSPriority(int priority) { this.priority = priority; }

  // routing

  public String getSourceRouter() { return sourceRouter; }
  public void setSourceRouter(String sourceRouter) { this.sourceRouter = sourceRouter; }
  public String getDestRouter() { return destRouter; }
  public void setDestRouter(String destRouter) { this.destRouter = destRouter; }

  /**
   * @return the name of the destination queue without its router
   */
  public String getDestQueue()
  {
    // "orders@r1" gives "orders" and a name without '@' is returned as is. A topic or a null
    // destination gives null.
    String name = destination instanceof QueueImpl ? ((QueueImpl) destination).queueName : null;
    return name == null || name.indexOf('@') == -1 ? name : name.substring(0, name.indexOf('@'));
  }

  public synchronized void addHop(String router) { hops.add(router); }
  public synchronized boolean hasHop(String router) { return hops.contains(router); }

  // properties

  public synchronized void clearProperties() { properties.clear(); }
  public synchronized boolean propertyExists(String name) { return properties.containsKey(name); }
  public synchronized void removeProperty(String name) { properties.remove(name); }
  public synchronized Object getObjectProperty(String name) { return properties.get(name); }

  public synchronized Enumeration getPropertyNames()
  {
    // A copy of the keys is enumerated, so later property changes do not affect the enumeration.
    return Collections.enumeration(new ArrayList(properties.keySet()));
  }

  public synchronized void setObjectProperty(String name, Object value)
    throws JMSException
  {
    // A null or empty name throws IllegalArgumentException, not a JMSException.
    if (name == null || name.length() == 0)
      throw new IllegalArgumentException("property name must not be empty");
    // Any Number subclass is accepted. Ones other than the six boxed types are written with tag 8
    // as their string, so they come back as Strings.
    if (value != null && !(value instanceof Boolean || value instanceof Number || value instanceof String))
      throw new MessageFormatException("invalid property type: " + value.getClass().getName());
    properties.put(name, value);
  }

  public void setBooleanProperty(String name, boolean value) throws JMSException { setObjectProperty(name, Boolean.valueOf(value)); }
  public void setByteProperty(String name, byte value) throws JMSException { setObjectProperty(name, new Byte(value)); }
  public void setShortProperty(String name, short value) throws JMSException { setObjectProperty(name, new Short(value)); }
  public void setIntProperty(String name, int value) throws JMSException { setObjectProperty(name, new Integer(value)); }
  public void setLongProperty(String name, long value) throws JMSException { setObjectProperty(name, new Long(value)); }
  public void setFloatProperty(String name, float value) throws JMSException { setObjectProperty(name, new Float(value)); }
  public void setDoubleProperty(String name, double value) throws JMSException { setObjectProperty(name, new Double(value)); }
  public void setStringProperty(String name, String value) throws JMSException { setObjectProperty(name, value); }

  /**
   * A property as the given class, converted as JMS allows: from a String to any type, and from a
   * smaller to a wider number of the same kind.
   */
  Object getProperty(String name, Class as)
    throws JMSException
  {
    Object v = getObjectProperty(name);
    // Any value, whatever its type, is returned as its toString when a String is asked for.
    if (as == String.class)
      return v == null ? null : v.toString();
    // A missing or String value is parsed. Missing as Boolean gives false through
    // Boolean.valueOf(null), and missing as a number throws NumberFormatException. "42" as Integer
    // gives 42, and a class not listed falls through to Double.
    if (v == null || v instanceof String)
    {
      String s = (String) v;
      if (as == Boolean.class) return Boolean.valueOf(s);
      if (s == null) throw new NumberFormatException("property " + name + " is not set");
      if (as == Byte.class) return Byte.valueOf(s);
      if (as == Short.class) return Short.valueOf(s);
      if (as == Integer.class) return Integer.valueOf(s);
      if (as == Long.class) return Long.valueOf(s);
      if (as == Float.class) return Float.valueOf(s);
      return Double.valueOf(s);
    }
    Class c = v.getClass();
    // The stored object is returned unconverted: Byte 5 asked as Long passes and stays a Byte, and
    // the caller's longValue widens it. Integer asked as Short, or Boolean asked as any number,
    // throws MessageFormatException.
    boolean ok = c == as
      || (as == Short.class && c == Byte.class)
      || (as == Integer.class && (c == Byte.class || c == Short.class))
      || (as == Long.class && (c == Byte.class || c == Short.class || c == Integer.class))
      || (as == Double.class && c == Float.class);
    if (!ok)
      throw new MessageFormatException("property " + name + " of type " + c.getName() + " is no " + as.getName());
    return v;
  }

  /**
   * The casts are to Number, not to the requested class, because getProperty may return a narrower
   * box.
   */
  public boolean getBooleanProperty(String name) throws JMSException { return ((Boolean) getProperty(name, Boolean.class)).booleanValue(); }
  public byte getByteProperty(String name) throws JMSException { return ((Number) getProperty(name, Byte.class)).byteValue(); }
  public short getShortProperty(String name) throws JMSException { return ((Number) getProperty(name, Short.class)).shortValue(); }
  public int getIntProperty(String name) throws JMSException { return ((Number) getProperty(name, Integer.class)).intValue(); }
  public long getLongProperty(String name) throws JMSException { return ((Number) getProperty(name, Long.class)).longValue(); }
  public float getFloatProperty(String name) throws JMSException { return ((Number) getProperty(name, Float.class)).floatValue(); }
  public double getDoubleProperty(String name) throws JMSException { return ((Number) getProperty(name, Double.class)).doubleValue(); }
  public String getStringProperty(String name) throws JMSException { return (String) getProperty(name, String.class); }

  /**
   * Acknowledging goes through the session of the consumer that received the message.
   */
  public void acknowledge() throws JMSException
  {
  }

  public void clearBody() throws JMSException
  {
  }

  // content

  static void writeString(DataOutputStream out, String s) throws IOException
  {
    // A presence flag comes first, so null is written as a single false. writeUTF throws
    // UTFDataFormatException above 65535 encoded bytes.
    out.writeBoolean(s != null);
    if (s != null)
      out.writeUTF(s);
  }

  static String readString(DataInputStream in) throws IOException
  {
    return in.readBoolean() ? in.readUTF() : null;
  }

  public synchronized void writeContent(DataOutputStream out)
    throws IOException
  {
    // readContent does not read this code: the reader reads it first to choose the class through
    // createInstance.
    out.writeInt(getType());
    writeString(out, messageId);
    out.writeLong(timestamp);
    writeString(out, correlationId);
    DestinationImpl.writeDestination(out, replyTo);
    DestinationImpl.writeDestination(out, destination);
    out.writeInt(deliveryMode);
    out.writeBoolean(redelivered);
    writeString(out, type);
    out.writeLong(expiration);
    out.writeInt(priority);
    // Each property is its name, a tag byte and then its value. Tag 0 is null with no value; tags
    // 1 to 7 are boolean, byte, short, int, long, float and double; tag 8 is a string. Integer 7
    // under "n" writes "n", then 4, then the int 7.
    out.writeInt(properties.size());
    for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry e = (Map.Entry) iter.next();
      out.writeUTF((String) e.getKey());
      Object v = e.getValue();
      if (v == null) out.writeByte(0);
      else if (v instanceof Boolean) { out.writeByte(1); out.writeBoolean(((Boolean) v).booleanValue()); }
      else if (v instanceof Byte) { out.writeByte(2); out.writeByte(((Byte) v).byteValue()); }
      else if (v instanceof Short) { out.writeByte(3); out.writeShort(((Short) v).shortValue()); }
      else if (v instanceof Integer) { out.writeByte(4); out.writeInt(((Integer) v).intValue()); }
      else if (v instanceof Long) { out.writeByte(5); out.writeLong(((Long) v).longValue()); }
      else if (v instanceof Float) { out.writeByte(6); out.writeFloat(((Float) v).floatValue()); }
      else if (v instanceof Double) { out.writeByte(7); out.writeDouble(((Double) v).doubleValue()); }
      else { out.writeByte(8); out.writeUTF(v.toString()); }
    }
    writeString(out, sourceRouter);
    writeString(out, destRouter);
    // Hops are written as a count followed by that many names, in order.
    out.writeInt(hops.size());
    for (int i = 0; i < hops.size(); i++)
      out.writeUTF((String) hops.get(i));
    // The body comes last, so a subclass's readBody must read exactly what its writeBody wrote.
    writeBody(out);
  }

  /**
   * Reads what writeContent wrote after the message type.
   */
  public synchronized void readContent(DataInputStream in)
    throws IOException
  {
    messageId = readString(in);
    timestamp = in.readLong();
    correlationId = readString(in);
    replyTo = DestinationImpl.readDestination(in);
    destination = DestinationImpl.readDestination(in);
    deliveryMode = in.readInt();
    redelivered = in.readBoolean();
    type = readString(in);
    expiration = in.readLong();
    priority = in.readInt();
    // Cleared so that a reused instance holds only the stream's properties. Tag 0, or a tag not
    // listed, stores the name with a null value and reads nothing more for it.
    properties.clear();
    for (int n = in.readInt(); n > 0; n--)
    {
      String name = in.readUTF();
      Object v = null;
      switch (in.readByte())
      {
        case 1: v = Boolean.valueOf(in.readBoolean()); break;
        case 2: v = new Byte(in.readByte()); break;
        case 3: v = new Short(in.readShort()); break;
        case 4: v = new Integer(in.readInt()); break;
        case 5: v = new Long(in.readLong()); break;
        case 6: v = new Float(in.readFloat()); break;
        case 7: v = new Double(in.readDouble()); break;
        case 8: v = in.readUTF(); break;
      }
      properties.put(name, v);
    }
    sourceRouter = readString(in);
    destRouter = readString(in);
    // Cleared for the same reason, before the count and names written by writeContent are read
    // back.
    hops.clear();
    for (int n = in.readInt(); n > 0; n--)
      hops.add(in.readUTF());
    readBody(in);
  }

  protected void writeBody(DataOutputStream out) throws IOException
  {
  }

  protected void readBody(DataInputStream in) throws IOException
  {
  }

  public String toString()
  {
    // destRouter appears only when it is set.
    return "[MessageImpl id=" + messageId + " destination=" + destination + " properties=" + properties
      + (destRouter == null ? "" : " destRouter=" + destRouter) + " hops=" + hops + "]";
  }
}
