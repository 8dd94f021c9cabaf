/*
 * Holds a destination's type code and writes or reads destinations for the wire. writeDestination
 * writes the type, or -1 for null, and then lets the subclass write its name. readDestination
 * reads queues for types 0 and 3 and treats every other non-negative code as a topic, which also
 * carries an optional queue name. Each subclass's writeName must write exactly what
 * readDestination reads for its type.
 */
package com.cyvalio.jms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * A destination of the router. Its type: 0 queue, 1 topic, 2 temporary topic, 3 temporary queue.
 */
public abstract class DestinationImpl implements Serializable
{
  public static final int QUEUE = 0;
  public static final int TOPIC = 1;
  public static final int TEMP_TOPIC = 2;
  public static final int TEMP_QUEUE = 3;

  int type = QUEUE;

  DestinationImpl(int type)
  {
    this.type = type;
  }

  public int getType()
  {
    return type;
  }

  abstract void writeName(DataOutputStream out) throws IOException;

  /**
   * Writes a destination (or null) as its type and names.
   */
  public static void writeDestination(DataOutputStream out, DestinationImpl destination)
    throws IOException
  {
    out.writeInt(destination == null ? -1 : destination.type);
    if (destination != null)
      destination.writeName(out);
  }

  public static DestinationImpl readDestination(DataInputStream in)
    throws IOException
  {
    int type = in.readInt();
    switch (type)
    {
      // Only -1 means null; any other unknown code falls to the topic branch.
      case -1:
        return null;
      case QUEUE:
      case TEMP_QUEUE:
        return new QueueImpl(in.readUTF(), type);
      default:
        TopicImpl topic = new TopicImpl(in.readUTF(), type);
        // The topic's queue name follows in readString's format: a presence flag, then UTF when
        // present.
        topic.setQueueName(MessageImpl.readString(in));
        return topic;
    }
  }
}
