package com.cyvalio.router.swiftlets.queue;

import com.cyvalio.swiftlet.queue.Selector;

import javax.jms.Message;

/**
 * Placeholder selector without a condition that selects no message.
 * 
 */

public class SelectorImpl implements Selector
{
  public String getSelectorCondition()
  {
    return null;
  }

  /**
   * Always false, so this selector lets no message through.
   */
  public boolean isSelected(Message message)
  {
    return false;
  }

}
