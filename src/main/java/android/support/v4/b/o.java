package android.support.v4.b;

/**
 * Maps <tt>int</tt> keys to values. Keys are kept sorted and found by binary search;
 * removed entries are only marked and compacted later.
 */
@SuppressWarnings("unchecked")
public class o<E> implements Cloneable {
    // Marks a removed entry.
    private static final Object a = new Object();
    // Set when removed entries are waiting to be compacted.
    private boolean b = false;

    /**
     * Keys sit in ascending order in the first e slots, with values in d at the same index, and e
     * also counts marked slots until compaction.
     */
    private int[] c_3;
    private Object[] d;
    private int e;

    @Override
    public Object clone() {
        return a();
    }

    /**
     * Creates a map with room for the given number of entries.
     */
    public o(int initialCapacity) {
        if (initialCapacity == 0) {
            c_3 = c.a;
            d = c.c;
        } else {
            initialCapacity = c.a(initialCapacity);
            c_3 = new int[initialCapacity];
            d = new Object[initialCapacity];
        }
        e = 0;
    }

    /**
     * Creates a map with room for 10 entries.
     */
    public o() {
        this(10);
    }

    /**
     * Returns a shallow copy.
     */
    public o<E> a() {
        o<E> clone = null;
        try {
            // This cannot throw because the class is Cloneable; if it did, null would be returned.
            clone = (o<E>) super.clone();
            // The arrays are copied so changes to the copy don't touch this map, but the values
            // themselves are shared.
            clone.c_3 = c_3.clone();
            clone.d = d.clone();
        } catch (CloneNotSupportedException cnse) {
            /* ignore */
        }
        return clone;
    }

    /**
     * Gets value for the given key. If it cannot be found, returns null.
     */
    public E a(int key) {
        return a(key, null);
    }

    /**
     * Gets value for the given key. If it cannot be found, returns the given default value.
     */
    public E a(int key, E valueIfKeyNotFound) {
        // A negative result means the key is absent, and its complement is the insertion point, as
        // b(int, E) uses it.
        int i = c.a(c_3, e, key);
        // A removed entry still holds its key, so finding the marker counts as absent.
        if (i < 0 || d[i] == a) {
            return valueIfKeyNotFound;
        } else {
            return (E) d[i];
        }
    }

    /**
     * Deletes the value for the given key if existing.
     */
    public void b(int key) {
        int i = c.a(c_3, e, key);
        if (i >= 0) {
            if (d[i] != a) {
                // Only marks the entry; size and keys stay until d() runs.
                d[i] = a;
                b = true;
            }
        }
    }

    /**
     * Alias for {@link #b(int)}.
     */
    public void c(int key) {
        b(key);
    }

    // Compacts the arrays by dropping removed entries.
    private void d() {
        int n = e;
        int live = 0;
        int[] keys = c_3;
        Object[] values = d;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            // Live entries slide left in order, so keys stay sorted: keys 1,2,3 with 2 removed
            // become 1,3 and e drops from 3 to 2.
            if (val != a) {
                if (i != live) {
                    keys[live] = keys[i];
                    values[live] = val;
                    // Drops the moved reference so the vacated slot holds no value.
                    values[i] = null;
                }

                live++;
            }
        }

        b = false;
        e = live;
    }

    /**
     * Inserts or overwrites existing key-value mapping.
     */
    public void b(int key, E value) {
        int i = c.a(c_3, e, key);

        if (i >= 0) {
            d[i] = value;
        } else {
            i = ~i;

            // Reuses a removed slot at the insertion point, which keeps the order: with keys 1,3,5
            // and 3 removed, putting 2 writes into slot 1.
            if (i < e && d[i] == a) {
                c_3[i] = key;
                d[i] = value;
                return;
            }

            // Compacts only when full, since that may free room without growing.
            if (b && e >= c_3.length) {
                d();

                // Search again because indices may have changed.
                i = ~c.a(c_3, e, key);
            }

            if (e >= c_3.length) {
                int n = c.a(e + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(c_3, 0, nkeys, 0, c_3.length);
                System.arraycopy(d, 0, nvalues, 0, d.length);

                c_3 = nkeys;
                d = nvalues;
            }

            // Shifts the tail right one slot to open slot i.
            if (e - i != 0) {
                System.arraycopy(c_3, i, c_3, i + 1, e - i);
                System.arraycopy(d, i, d, i + 1, e - i);
            }

            c_3[i] = key;
            d[i] = value;
            e++;
        }
    }

    /**
     * Returns the number of key-value mappings that this map currently stores.
     */
    public int b() {
        // Compacting first makes e the count of live entries.
        if (b) {
            d();
        }

        return e;
    }

    /**
     * Given an index in the range <tt>0...size-1</tt>, returns the key from the <tt>index</tt>th
     * key-value mapping that this map stores.
     */
    public int d(int index) {
        if (b) {
            d();
        }

        return c_3[index];
    }

    /**
     * Given an index in the range <tt>0...size-1</tt>, returns the value from the <tt>index</tt>th
     * key-value mapping that this map stores.
     */
    public E e(int index) {
        if (b) {
            d();
        }

        return (E) d[index];
    }

    /**
     * Removes all key-value mappings from this map.
     */
    public void c() {
        // Values are nulled so they can be collected, and the capacity is kept.
        int n = e;
        Object[] values = d;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        e = 0;
        b = false;
    }

    /**
     * Returns the string representation.
     */
    @Override
    public String toString() {
        // b() compacts, so the loop below sees only live entries.
        if (b() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(e * 28);
        buffer.append('{');

        for (int i = 0; i < e; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            int key = d(i);
            buffer.append(key);
            buffer.append('=');

            E value = e(i);

            // Avoids endless recursion when the map contains itself.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }

        buffer.append('}');
        return buffer.toString();
    }
}
