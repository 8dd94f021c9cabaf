/*
 * Feeds characters into field documents one insertString at a time, as typing at the end would,
 * and reads back either getText or the raw document. The two differ: a DateField holding only 241
 * answers null from getText. Checks on partial input therefore read the document directly through
 * content.
 */
package de.tordera.toolset.swing.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JTextField;

import org.junit.Test;

public class FieldTest {

  /** Types the text key by key at the end of the field. */
  static JTextField type(JTextField field, String keys) throws Exception {
    // Inserting each character separately makes the document check every keystroke, not one pasted
    // string.
    for (char c : keys.toCharArray())
      field.getDocument().insertString(field.getDocument().getLength(), String.valueOf(c), null);
    return field;
  }

  @Test
  public void dateFieldAddsItsDotsAndRefusesWrongDigits() throws Exception {
    DateField date = new DateField("");
    // The dots after day and month are added by the field, not typed.
    assertEquals("24.12.2026", type(date, "24122026").getText());
    // A ninth digit on a full date is refused and the text stays.
    assertEquals("24.12.2026", type(date, "1").getText());
    // no day 39
    assertEquals("3", content(type(new DateField(""), "39")));
    assertNull(type(new DateField(""), "241").getText());
    // A preset text holding a letter is refused as a whole, leaving the document empty.
    assertEquals("", content(new DateField("2x.01.2026")));
    // no letter in the year
    assertEquals("24.12.", content(type(new DateField(""), "2412x")));
  }

  static String content(JTextField f) throws Exception {
    return f.getDocument().getText(0, f.getDocument().getLength());
  }

  @Test
  public void timeFieldAddsItsColonAndTakesOneDigitHours() throws Exception {
    assertEquals("09:30", type(new TimeField(""), "0930").getText());
    assertEquals("9:45", type(new TimeField(""), "9:45").getText());
    // The 5 is refused, leaving only the 2.
    assertEquals("2", content(type(new TimeField(""), "25")));
  }

  @Test
  public void wholeNumberAndNoBlankFieldsRefuseWhatTheyMayNotHold() throws Exception {
    WholeNumberField number = new WholeNumberField(0, 5, false);
    // Empties the field first, so the typed digits start a fresh number.
    number.setText("");
    // The letter is dropped and the digits around it join to 123.
    assertEquals(123, ((WholeNumberField) type(number, "12a3")).getValue());
    // 4 is taken; the 5 is refused once the field holds four digits.
    assertEquals("1234", content(type(number, "45")));
    assertEquals(0, new WholeNumberField(-5, 5, false).getValue());
    assertEquals(-5, new WholeNumberField(-5, 5).getValue());
    assertEquals("ab", type(new NoBlankField("", 10), "a b").getText());
  }
}
