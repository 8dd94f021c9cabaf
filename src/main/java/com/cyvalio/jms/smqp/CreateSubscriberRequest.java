/*
 * Asks to create a non-durable subscriber on a topic, with an optional message selector and a
 * no-local flag, and serializes them. The wire order is base content, topic, selector, noLocal,
 * and readContent mirrors it exactly. The receiver fills an empty instance and dispatches it
 * through accept, which casts the visitor to SMQPVisitor. createReplyInstance pairs it with
 * CreateSubscriberReply, which returns the subscriber id.
 */
package com.cyvalio.jms.smqp;

import com.cyvalio.jms.DestinationImpl;
import com.cyvalio.jms.TopicImpl;

import de.tordera.toolset.requestreply.Reply;
import de.tordera.toolset.requestreply.Request;
import de.tordera.toolset.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SMQP request CreateSubscriber (dump id 45).
 */
public class CreateSubscriberRequest extends Request
{
  TopicImpl topic = null;
  String messageSelector = null;
  boolean noLocal = false;

  /**
   * Receiver-side constructor: all fields keep their defaults until readContent sets them.
   */
  public CreateSubscriberRequest()
  {
    super(0, true);
  }

  public CreateSubscriberRequest(int dispatchId, TopicImpl topic, String messageSelector, boolean noLocal)
  {
    super(dispatchId, true);
    this.topic = topic;
    this.messageSelector = messageSelector;
    this.noLocal = noLocal;
  }

  public TopicImpl getTopic() { return topic; }
  public void setTopic(TopicImpl topic) { this.topic = topic; }
  public String getMessageSelector() { return messageSelector; }
  public void setMessageSelector(String messageSelector) { this.messageSelector = messageSelector; }
  public boolean isNoLocal() { return noLocal; }
  public void setNoLocal(boolean noLocal) { this.noLocal = noLocal; }

  public int getDumpId()
  {
    return 45;
  }

  protected Reply createReplyInstance()
  {
    return new CreateSubscriberReply();
  }

  public void accept(RequestVisitor visitor)
  {
    ((SMQPVisitor) visitor).visitCreateSubscriberRequest(this);
  }

  public void writeContent(DataOutputStream out)
    throws IOException
  {
    super.writeContent(out);
    DestinationImpl.writeDestination(out, topic);
    SMQPUtil.writeString(out, messageSelector);
    // noLocal goes last here. CreateDurableRequest writes the same three fields in the same order
    // and appends durableName after them.
    out.writeBoolean(noLocal);
  }

  public void readContent(DataInputStream in)
    throws IOException
  {
    super.readContent(in);
    // Throws ClassCastException if the decoded destination is not a TopicImpl.
    topic = (TopicImpl) DestinationImpl.readDestination(in);
    messageSelector = SMQPUtil.readString(in);
    noLocal = in.readBoolean();
  }
}
