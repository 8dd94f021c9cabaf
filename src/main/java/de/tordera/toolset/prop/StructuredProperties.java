package de.tordera.toolset.prop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Properties with dotted keys read as sections: the key "a.b.c" is element "c" of section "a.b",
 * and "a.b" is element "b" of section "a". All lookups go to the base properties, so changes made
 * through getBaseProperties() are seen at once.
 */
public class StructuredProperties {

  /** Key suffix of a comma-separated list that gives the elements of a section in order. */
  public static final String NAMES = "names";

  /**
   * The properties are held, not copied. Changes made to them are seen by later lookups.
   */
  Properties base = null;

  public StructuredProperties(Properties base) {
    this.base = base;
  }

  public Properties getBaseProperties() {
    return base;
  }

  /**
   * @return the value of the key "section.element.key", or null
   */
  public String getValue(String section, String element, String key) {
    return base.getProperty(section + "." + element + "." + key);
  }

  /**
   * @return true if a key lies below the section
   */
  public boolean hasSection(String section) {
    // The trailing dot keeps the key "ab.x" out of section "a".
    String start = section + ".";
    for (Enumeration e = base.propertyNames(); e.hasMoreElements();) {
      if (((String) e.nextElement()).startsWith(start)) return true;
    }
    return false;
  }

  /**
   * The elements of a section: the list "section.names" when present, else the names of the
   * section's sub keys, sorted.
   *
   * @return the element names, or null if the section has none
   */
  public String[] getSectionElements(String section) {
    ArrayList elements = new ArrayList();
    // An explicit names list wins. Its tokens are trimmed and kept in listed order. Empty tokens
    // are skipped, so "a,,b" gives a and b.
    String names = base.getProperty(section + "." + NAMES);
    if (names != null) {
      for (StringTokenizer st = new StringTokenizer(names, ","); st.hasMoreTokens();) {
        elements.add(st.nextToken().trim());
      }
    } else {
      String start = section + ".";
      for (Enumeration e = base.propertyNames(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        if (!key.startsWith(start)) continue;
        // Only the first key part below the section is taken. For example, "a.b.c.d" in section
        // "a.b" gives "c", and duplicates are collapsed.
        String element = key.substring(start.length());
        int dot = element.indexOf('.');
        if (dot != -1) element = element.substring(0, dot);
        if (!elements.contains(element)) elements.add(element);
      }
      Collections.sort(elements);
    }
    // Callers get null, not an empty array, for a section without elements.
    if (elements.isEmpty()) return null;
    return (String[]) elements.toArray(new String[elements.size()]);
  }
}
