/*
 * Tests SQL LIKE matching with backslash as the escape character: % matches any run including an
 * empty one, _ matches exactly one character, and an escaped wildcard matches itself.
 */
package de.tordera.toolset.sql;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LikeComparatorTest {

  static boolean like(String value, String pattern) {
    // The escape char is passed separately from the pattern; here it is one backslash.
    return LikeComparator.compare(value, pattern, '\\');
  }

  @Test
  public void wildcardsMatchAsInSql() {
    assertTrue(like("localhost", "local%"));
    assertTrue(like("ab", "a_"));
    assertFalse(like("abc", "a_"));
    assertFalse(like("abc", "ab"));
    // % must not stop at the first b: "abab" only matches when % takes "aba".
    assertTrue(like("abab", "%b"));
    // The first a at index 1 is followed by a, so the match has to retry from index 2.
    assertTrue(like("xaab", "%ab"));
    assertTrue(like("a.b.c", "%.%.c"));
    // "a.b" has only one dot, so the second literal dot cannot be matched.
    assertFalse(like("a.b", "%.%.c"));
  }

  @Test
  public void emptyValuesAndTrailingAny() {
    assertTrue(like("", "%"));
    assertTrue(like("abc", "abc%"));
    assertTrue(like("", ""));
    // An empty pattern matches only an empty value.
    assertFalse(like("a", ""));
    // _ needs exactly one character, so it fails on an empty value.
    assertFalse(like("", "_"));
  }

  @Test
  public void escapedWildcardsAreLiteral() {
    // In Java source "100\\%" is 100\%, so the % is literal and "1000" fails.
    assertTrue(like("100%", "100\\%"));
    assertFalse(like("1000", "100\\%"));
    assertTrue(like("a_b", "a\\_b"));
    assertFalse(like("axb", "a\\_b"));
    // A leading % before an escaped _ still backtracks: % takes "x", then the literal _ and the 1
    // match.
    assertTrue(like("x_1", "%\\_1"));
  }
}
