/*
 * Unit tests of MgmtUpdate's equals and toString; no router is needed.
 */
package com.cyvalio.admin.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MgmtUpdateTest {

  @Test
  public void onlyPropertyChangesOfOneNameAndPathAreEqual() {
    String[] path = {"sys$queuemanager", "queues"};
    MgmtUpdate a = new MgmtUpdate(MgmtUpdate.PROPERTY_CHANGE, path, "cache.size", 1);
    // Property changes are equal when type, name and path contents match; the value (1 against 2)
    // is ignored, and the path may be another array.
    assertTrue(a.equals(new MgmtUpdate(MgmtUpdate.PROPERTY_CHANGE, path.clone(), "cache.size", 2)));
    assertFalse(a.equals(new MgmtUpdate(MgmtUpdate.PROPERTY_CHANGE, path, "cleanup.interval", 1)));
    assertFalse(a.equals(new MgmtUpdate(MgmtUpdate.PROPERTY_CHANGE, new String[] {"sys$queuemanager"}, "cache.size", 1)));
    // A null path differs from a non-null one, while two null paths compare equal.
    assertFalse(a.equals(new MgmtUpdate(MgmtUpdate.PROPERTY_CHANGE, null, "cache.size", 1)));
    assertTrue(new MgmtUpdate(MgmtUpdate.PROPERTY_CHANGE, null, "x", 1).equals(new MgmtUpdate(MgmtUpdate.PROPERTY_CHANGE, null, "x", 2)));
    // Two entity adds with identical fields are not equal.
    assertFalse(new MgmtUpdate(MgmtUpdate.ENTITY_ADD, path, "q", null).equals(new MgmtUpdate(MgmtUpdate.ENTITY_ADD, path, "q", null)));
  }

  @Test
  public void toStringNamesTypeNameAndPath() {
    String[] path = {"a", "b"};
    assertEquals("PROPERTY_CHANGE x a/b", new MgmtUpdate(MgmtUpdate.PROPERTY_CHANGE, path, "x", 1).toString());
    assertEquals("ENTITY_ADD q a/b", new MgmtUpdate(MgmtUpdate.ENTITY_ADD, path, "q", null).toString());
    assertEquals("ENTITY_REMOVE q a/b", new MgmtUpdate(MgmtUpdate.ENTITY_REMOVE, path, "q", null).toString());
    // For SWIFTLET_REMOVE the expected text has no type word and no name, only a space and the
    // path.
    assertEquals(" a/b", new MgmtUpdate(MgmtUpdate.SWIFTLET_REMOVE, path, "s", null).toString());
  }
}
