package de.tordera.toolset.html;

/**
 * An entry of the help index: a key word and the page it leads to. Sorted by key, shown as key.
 */
public class SmartIndexNode implements Comparable {

  String key = null;
  String value = null;

  public SmartIndexNode(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  /**
   * Order ignores case, so "Help" and "help" compare equal. Comparing with another type throws
   * ClassCastException.
   */
  public int compareTo(Object o) {
    return key.compareToIgnoreCase(((SmartIndexNode) o).key);
  }

  public String toString() {
    return key;
  }
}
