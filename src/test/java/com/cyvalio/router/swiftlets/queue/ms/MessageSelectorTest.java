/*
 * Checks how MessageSelector parses and evaluates selector strings against the one message built
 * by order(). check compiles each string and asserts the result of isSelected, with the selector
 * as the failure message. The tests cover comparisons and logic, arithmetic, BETWEEN, LIKE, IN and
 * IS NULL, properties that are missing, and strings that compile must refuse with
 * InvalidSelectorException.
 */
package com.cyvalio.router.swiftlets.queue.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyvalio.jms.MessageImpl;

import javax.jms.DeliveryMode;
import javax.jms.InvalidSelectorException;

import org.junit.Test;

public class MessageSelectorTest {

  static MessageImpl order() throws Exception {
    MessageImpl m = new MessageImpl();
    m.setStringProperty("city", "Bremen");
    m.setIntProperty("amount", 7);
    m.setLongProperty("weight", 120L);
    m.setDoubleProperty("price", 2.5);
    m.setBooleanProperty("urgent", true);
    m.setStringProperty("code", "A_1%");
    // A string property holding digits; "count = 12" and "count + 1 = 13" still select, so numeric
    // comparison converts it.
    m.setStringProperty("count", "12");
    m.setJMSPriority(6);
    m.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
    return m;
  }

  static void check(boolean expected, String... selectors) throws Exception {
    for (String s : selectors) {
      // A new selector is compiled each time before isSelected, and each call uses a fresh
      // message.
      MessageSelector ms = new MessageSelector(s);
      ms.compile();
      assertEquals(s, expected, ms.isSelected(order()));
    }
  }

  @Test
  public void comparisonsAndLogic() throws Exception {
    check(true, "city = 'Bremen'", "amount > 5 AND weight <= 120", "amount < 5 OR urgent",
          "NOT (amount = 8)", "urgent = TRUE", "city <> 'Kiel'", "JMSPriority >= 5",
          "JMSDeliveryMode = 'NON_PERSISTENT'", "count = 12", "price = 2.5", "amount = 7.0");
    // "city > 'A'" is not selected, so strings compare only with = and <>; "city = 7" compares a
    // string with a number and is not selected.
    check(false, "city = 'Kiel'", "amount > 5 AND weight > 120", "NOT urgent", "city > 'A'", "city = 7");
  }

  @Test
  public void arithmeticFollowsTheNodesRules() throws Exception {
    // "weight / amount = 17" holds because 120 / 7 truncates to 17; "weight * 100000000 =
    // 12000000000" needs a value beyond int range, so arithmetic on the long property keeps long
    // precision.
    check(true, "amount + 3 = 10", "weight / amount = 17", "amount * 2 - 4 = 10", "-amount = -7",
          "price * 2 = 5.0", "amount + price = 9.5", "(amount + 1) * 2 = 16", "count + 1 = 13",
          "weight * 100000000 = 12000000000", "weight + 3000000000 - 120 = 3000000000", "-(weight * 100000000) < -4294967296");
    // 7 / 2 gives 3 as integers, not 3.5.
    check(false, "amount / 2 = 3.5");
  }

  @Test
  public void betweenLikeInAndNull() throws Exception {
    check(true, "amount BETWEEN 5 AND 7", "amount NOT BETWEEN 8 AND 9", "price BETWEEN 2.0 AND 3.0",
          "price BETWEEN 2 AND 3", "amount BETWEEN 6.5 AND 8", "price NOT BETWEEN 3 AND 4",
          "city LIKE 'Bre%'", "city LIKE '_remen'", "city NOT LIKE 'K%'", "code LIKE 'A\\_1\\%' ESCAPE '\\'",
          "city IN ('Kiel', 'Bremen')", "city NOT IN ('Kiel')", "colour IS NULL", "city IS NOT NULL");
    check(false, "amount BETWEEN 8 AND 9", "code LIKE 'AX1\\%' ESCAPE '\\'", "city IN ('Kiel')");
  }

  @Test
  public void missingPropertiesAreUnknown() throws Exception {
    // Comparing a missing property gives unknown: NOT keeps it unknown and it is not selected,
    // while unknown OR true selects and NOT (unknown AND false) becomes NOT false, which selects.
    check(false, "colour = 'red'", "NOT (colour = 'red')", "colour LIKE 'r%'", "colour IN ('red')",
          "colour BETWEEN 1 AND 2", "colour > 1 OR colour < 1");
    check(true, "colour = 'red' OR urgent", "NOT (colour = 'red' AND amount = 8)");
  }

  @Test
  public void invalidSelectorsAreRefused() throws Exception {
    // Each string must fail inside compile; reaching fail means it was accepted.
    for (String s : new String[] {"city = ", "amount >> 3", "city LIKE", "'unclosed", "a = 1 b", "city IN ()"}) {
      try {
        new MessageSelector(s).compile();
        fail(s);
      } catch (InvalidSelectorException expected) {
      }
    }
  }
}
