package com.cyvalio.swiftlet.queue;

import javax.jms.Message;

/**
 * Chooses the messages a receiver gets.
 */
public interface Selector
{
  /**
   * TopicManager compares this text to tell whether a durable subscription changed.
   */
  public String getSelectorCondition();

  public boolean isSelected(Message message);
}
