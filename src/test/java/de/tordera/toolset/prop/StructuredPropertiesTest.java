/*
 * Tests StructuredProperties, which reads dotted property keys as sections whose elements are the
 * next key part. Element order comes from a names key when one exists, otherwise from sorting. A
 * second test checks that ParSub replaces every $1 in a template with one value.
 */
package de.tordera.toolset.prop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class StructuredPropertiesTest {

  @Test
  public void sectionsListTheirElementsInTheGivenOrElseSortedOrder() {
    Properties p = new Properties();
    p.setProperty("menu.item.open.label", "Open");
    p.setProperty("menu.item.close.label", "Close");
    p.setProperty("menu.item.close.key", "C");
    // "menu.itemx" shares the text prefix but not the dotted section, so it must not add an
    // element.
    p.setProperty("menu.itemx", "not below menu.item");
    StructuredProperties prop = new StructuredProperties(p);
    // With no names key, elements come sorted: close, open.
    assertArrayEquals(new String[] {"close", "open"}, prop.getSectionElements("menu.item"));
    assertEquals("Close", prop.getValue("menu.item", "close", "label"));
    assertTrue(prop.hasSection("menu.item.open"));
    // A key that only holds a value is not a section.
    assertFalse(prop.hasSection("menu.item.open.label"));
    // A missing section gives null, not an empty array.
    assertNull(prop.getSectionElements("menu.item.none"));
    // a names list gives the order, and changes to the base properties show at once
    p.setProperty("menu.item.names", "open, close");
    // The space after the comma is dropped, and the names order wins over sorting.
    assertArrayEquals(new String[] {"open", "close"}, prop.getSectionElements("menu.item"));
  }

  @Test
  public void parameterIsSubstitutedEverywhere() {
    // Both occurrences of $1 become the same value.
    assertEquals("TO_DATE('1.2.2026','DD.MM.YYYY') OR '1.2.2026'",
                 ParSub.substitute("TO_DATE('$1','DD.MM.YYYY') OR '$1'", "1.2.2026"));
  }
}
