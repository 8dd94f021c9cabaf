package com.cyvalio.router.swiftlets.queue.ms;

import com.cyvalio.swiftlet.queue.Selector;

import java.io.Serializable;
import java.io.StringReader;

import javax.jms.InvalidSelectorException;
import javax.jms.Message;

/**
 * A JMS message selector: compiled by the searchcond parser into a node tree that is evaluated
 * for each message. A message is selected when the condition is true (not false, not unknown).
 */
public class MessageSelector implements Selector, Serializable
{
  String conditionString = null;
  transient searchcond parser = null;
  /**
   * Both fields are transient, so after deserialization root is null and the first isSelected call
   * recompiles from conditionString.
   */
  transient SimpleNode root = null;

  public MessageSelector(String conditionString)
  {
    this.conditionString = conditionString;
  }

  public synchronized void compile()
    throws InvalidSelectorException
  {
    try
    {
      parser = new searchcond(new StringReader(conditionString));
      root = parser.selector();
    } catch (ParseException e)
    {
      throw new InvalidSelectorException("invalid selector '" + conditionString + "': " + e.getMessage());
    } catch (TokenMgrError e)
    {
      throw new InvalidSelectorException("invalid selector '" + conditionString + "': " + e.getMessage());
    }
  }

  public String getConditionString()
  {
    return conditionString;
  }

  public String getSelectorCondition()
  {
    return conditionString;
  }

  public synchronized boolean isSelected(Message message)
  {
    try
    {
      if (root == null)
        compile();
      // The parser holds the message under evaluation, which is why compile and isSelected share
      // the object lock.
      parser.setMessage(message);
      return Boolean.TRUE.equals(root.execute());
    } catch (Exception e)
    {
      // An invalid condition found during the lazy compile, or any evaluation error, counts as not
      // selected.
      return false;
    }
  }

  public String toString()
  {
    return conditionString;
  }
}
