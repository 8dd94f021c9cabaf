package de.tordera.toolset.collection;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * A sorted collection that, unlike a SortedSet, keeps elements that compare equal, in the order
 * they were added. The set handed in gives the order (its comparator, or the natural order) and
 * the first elements.
 */
public class SortedDupsCollection extends AbstractCollection {

  /**
   * Null means natural order, so every element must then be Comparable.
   */
  Comparator comparator = null;
  ArrayList list = new ArrayList();

  public SortedDupsCollection(SortedSet set) {
    comparator = set.comparator();
    // AbstractCollection.addAll goes through add, so the set's elements are inserted one by one.
    addAll(set);
  }

  private int compare(Object a, Object b) {
    return comparator != null ? comparator.compare(a, b) : ((Comparable) a).compareTo(b);
  }

  public boolean add(Object o) {
    int i = list.size();
    while (i > 0 && compare(list.get(i - 1), o) > 0) i--;
    list.add(i, o);
    return true;
  }

  public Object first() {
    if (list.isEmpty()) throw new NoSuchElementException();
    return list.get(0);
  }

  public Iterator iterator() {
    return list.iterator();
  }

  public int size() {
    return list.size();
  }
}
