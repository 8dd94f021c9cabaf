/*
 * Returns connection metadata as a ConnectionMetaDataImpl. The metadata is serialized as an object
 * through Reply.writeObject after the base reply content and restored with Reply.readObject in the
 * same order.
 */
package com.cyvalio.jms.smqp;

import com.cyvalio.jms.ConnectionMetaDataImpl;

import de.tordera.toolset.requestreply.Reply;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP reply to GetMetaDataRequest (dump id 6).
 */
public class GetMetaDataReply extends Reply
{
  ConnectionMetaDataImpl connectionMetaData = null;

  public ConnectionMetaDataImpl getConnectionMetaData() { return connectionMetaData; }
  public void setConnectionMetaData(ConnectionMetaDataImpl connectionMetaData) { this.connectionMetaData = connectionMetaData; }

  public int getDumpId()
  {
    return 6;
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    Reply.writeObject(out, connectionMetaData);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    // The cast throws ClassCastException if the decoded object is of another type.
    connectionMetaData = (ConnectionMetaDataImpl) Reply.readObject(in);
  }
}
