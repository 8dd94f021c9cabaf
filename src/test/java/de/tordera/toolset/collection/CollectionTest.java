/*
 * Tests two collection helpers: setFirstFreeOrExpand on an ArrayList that has a null slot, and
 * SortedDupsCollection, which keeps equal elements in sorted order.
 */
package de.tordera.toolset.collection;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Test;

public class CollectionTest {

  @Test
  public void arrayListToolFillsTheFirstFreeSlot() {
    ArrayList list = new ArrayList(Arrays.asList("a", null, "c"));
    // The null at index 1 is filled and 1 is returned; once no null is left, "d" is appended at
    // index 3.
    assertEquals(1, ArrayListTool.setFirstFreeOrExpand(list, "b"));
    assertEquals(3, ArrayListTool.setFirstFreeOrExpand(list, "d"));
    assertEquals(Arrays.asList("a", "b", "c", "d"), list);
  }

  @Test
  public void sortedDupsCollectionKeepsEqualElementsInOrder() {
    // Seeded with 3 and 1; adding 1 again keeps both ones. The iterator's remove takes the first 1
    // and remove(3) drops 3, which leaves [1, 2].
    SortedDupsCollection hops = new SortedDupsCollection(new TreeSet(Arrays.asList(3, 1)));
    hops.add(2);
    hops.add(1);
    assertEquals(Arrays.asList(1, 1, 2, 3), new ArrayList(hops));
    assertEquals(1, hops.first());
    Iterator it = hops.iterator();
    it.next();
    it.remove();
    hops.remove(3);
    assertEquals(Arrays.asList(1, 2), new ArrayList(hops));
  }
}
