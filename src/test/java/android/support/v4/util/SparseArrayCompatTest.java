/*
 * Runs SparseArrayCompat through one sequence: twelve puts and an overwrite, lookups with and
 * without a default, deletes of present and absent keys, an in-order walk, then a clone changed
 * apart from its source.
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** An int-keyed map kept sorted by key. */
public class SparseArrayCompatTest {
    @Test
    public void putGetRemoveAndCloneActAsASortedMap() {
        SparseArrayCompat<String> map = new SparseArrayCompat<String>(0);
        int[] keys = { 40, -5, 17, 3, 99, 8, 60, 21, 12, 33, 7, 50 };
        for (int key : keys) {
            map.put(key, "v" + key);
        }
        // Writing to an existing key replaces its value without adding an entry, so the size stays
        // 12.
        map.put(17, "seventeen");
        assertEquals(12, map.size());
        assertEquals("seventeen", map.get(17));
        assertNull(map.get(18));
        assertEquals("none", map.get(18, "none"));

        map.delete(3);
        map.remove(99);
        // Deleting an absent key changes nothing: 12 minus 3 and 99 leaves 10.
        map.delete(1000);
        assertNull(map.get(3));
        assertEquals(10, map.size());
        // A removed key's slot is reused in order.
        map.put(4, "v4");
        int previous = Integer.MIN_VALUE;
        for (int i = 0; i < map.size(); i++) {
            assertEquals(true, map.keyAt(i) > previous);
            previous = map.keyAt(i);
            assertEquals(map.get(previous), map.valueAt(i));
        }
        assertEquals("{-5=v-5, 4=v4, 7=v7, 8=v8, 12=v12, 17=seventeen, 21=v21, 33=v33, 40=v40, 50=v50, 60=v60}",
                map.toString());

        // The copy gains 5 and loses 40 (11 - 1 + 1 = 11) while the original keeps 40 and never
        // sees 5.
        SparseArrayCompat<String> copy = map.clone();
        copy.put(5, "v5");
        copy.delete(40);
        assertEquals("v40", map.get(40));
        assertNull(map.get(5));
        assertEquals(11, copy.size());
        map.clear();
        assertEquals(0, map.size());
        assertEquals("v5", copy.get(5));
    }
}
