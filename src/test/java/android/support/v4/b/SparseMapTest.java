package android.support.v4.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 17: an int-keyed map kept sorted by key. */
public class SparseMapTest {
    @Test
    public void putGetRemoveAndCloneActAsASortedMap() {
        o<String> map = new o<String>(0);
        int[] keys = { 40, -5, 17, 3, 99, 8, 60, 21, 12, 33, 7, 50 };
        for (int key : keys) {
            map.b(key, "v" + key);
        }
        map.b(17, "seventeen");
        assertEquals(12, map.b());
        assertEquals("seventeen", map.a(17));
        assertNull(map.a(18));
        assertEquals("none", map.a(18, "none"));

        map.b(3);
        map.c(99);
        map.b(1000);
        assertNull(map.a(3));
        assertEquals(10, map.b());
        // A removed key's slot is reused in order.
        map.b(4, "v4");
        int previous = Integer.MIN_VALUE;
        for (int i = 0; i < map.b(); i++) {
            assertEquals(true, map.d(i) > previous);
            previous = map.d(i);
            assertEquals(map.a(previous), map.e(i));
        }
        assertEquals("{-5=v-5, 4=v4, 7=v7, 8=v8, 12=v12, 17=seventeen, 21=v21, 33=v33, 40=v40, 50=v50, 60=v60}",
                map.toString());

        o<String> copy = map.a();
        copy.b(5, "v5");
        copy.b(40);
        assertEquals("v40", map.a(40));
        assertNull(map.a(5));
        assertEquals(11, copy.b());
        map.c();
        assertEquals(0, map.b());
        assertEquals("v5", copy.a(5));
    }
}
