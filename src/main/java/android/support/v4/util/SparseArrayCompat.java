package android.support.v4.util;

/**
 * Maps <tt>int</tt> keys to values. Keys are kept sorted and found by binary search;
 * removed entries are only marked and compacted later.
 */
@SuppressWarnings("unchecked")
public class SparseArrayCompat<E> implements Cloneable {
    // Marks a removed entry.
    private static final Object DELETED = new Object();
    // Set when removed entries are waiting to be compacted.
    private boolean mGarbage = false;

    /**
     * Keys sit in ascending order in the first mSize slots, with values in mValues at the same
     * index, and mSize also counts marked slots until compaction.
     */
    private int[] mKeys;
    private Object[] mValues;
    private int mSize;

    /**
     * Creates a map with room for the given number of entries.
     */
    public SparseArrayCompat(int initialCapacity) {
        if (initialCapacity == 0) {
            mKeys = ContainerHelpers.EMPTY_INTS;
            mValues = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            mKeys = new int[initialCapacity];
            mValues = new Object[initialCapacity];
        }
        mSize = 0;
    }

    /**
     * Creates a map with room for 10 entries.
     */
    public SparseArrayCompat() {
        this(10);
    }

    /**
     * Returns a shallow copy.
     */
    @Override
    public SparseArrayCompat<E> clone() {
        SparseArrayCompat<E> clone = null;
        try {
            // This cannot throw because the class is Cloneable; if it did, null would be returned.
            clone = (SparseArrayCompat<E>) super.clone();
            // The arrays are copied so changes to the copy don't touch this map, but the values
            // themselves are shared.
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
            /* ignore */
        }
        return clone;
    }

    /**
     * Gets value for the given key. If it cannot be found, returns null.
     */
    public E get(int key) {
        return get(key, null);
    }

    /**
     * Gets value for the given key. If it cannot be found, returns the given default value.
     */
    public E get(int key, E valueIfKeyNotFound) {
        // A negative result means the key is absent, and its complement is the insertion point, as
        // put(int, E) uses it.
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);
        // A removed entry still holds its key, so finding the marker counts as absent.
        if (i < 0 || mValues[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) mValues[i];
        }
    }

    /**
     * Deletes the value for the given key if existing.
     */
    public void delete(int key) {
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);
        if (i >= 0) {
            if (mValues[i] != DELETED) {
                // Only marks the entry; size and keys stay until gc() runs.
                mValues[i] = DELETED;
                mGarbage = true;
            }
        }
    }

    /**
     * Alias for {@link #delete(int)}.
     */
    public void remove(int key) {
        delete(key);
    }

    // Compacts the arrays by dropping removed entries.
    private void gc() {
        int n = mSize;
        int live = 0;
        int[] keys = mKeys;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            // Live entries slide left in order, so keys stay sorted: keys 1,2,3 with 2 removed
            // become 1,3 and mSize drops from 3 to 2.
            if (val != DELETED) {
                if (i != live) {
                    keys[live] = keys[i];
                    values[live] = val;
                    // Drops the moved reference so the vacated slot holds no value.
                    values[i] = null;
                }

                live++;
            }
        }

        mGarbage = false;
        mSize = live;
    }

    /**
     * Inserts or overwrites existing key-value mapping.
     */
    public void put(int key, E value) {
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            mValues[i] = value;
        } else {
            i = ~i;

            // Reuses a removed slot at the insertion point, which keeps the order: with keys 1,3,5
            // and 3 removed, putting 2 writes into slot 1.
            if (i < mSize && mValues[i] == DELETED) {
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }

            // Compacts only when full, since that may free room without growing.
            if (mGarbage && mSize >= mKeys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~ContainerHelpers.binarySearch(mKeys, mSize, key);
            }

            if (mSize >= mKeys.length) {
                int n = ContainerHelpers.idealIntArraySize(mSize + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

                mKeys = nkeys;
                mValues = nvalues;
            }

            // Shifts the tail right one slot to open slot i.
            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }

            mKeys[i] = key;
            mValues[i] = value;
            mSize++;
        }
    }

    /**
     * Returns the number of key-value mappings that this map currently stores.
     */
    public int size() {
        // Compacting first makes mSize the count of live entries.
        if (mGarbage) {
            gc();
        }

        return mSize;
    }

    /**
     * Given an index in the range <tt>0...size-1</tt>, returns the key from the <tt>index</tt>th
     * key-value mapping that this map stores.
     */
    public int keyAt(int index) {
        if (mGarbage) {
            gc();
        }

        return mKeys[index];
    }

    /**
     * Given an index in the range <tt>0...size-1</tt>, returns the value from the <tt>index</tt>th
     * key-value mapping that this map stores.
     */
    public E valueAt(int index) {
        if (mGarbage) {
            gc();
        }

        return (E) mValues[index];
    }

    /**
     * Removes all key-value mappings from this map.
     */
    public void clear() {
        // Values are nulled so they can be collected, and the capacity is kept.
        int n = mSize;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        mSize = 0;
        mGarbage = false;
    }

    /**
     * Returns the string representation.
     */
    @Override
    public String toString() {
        // size() compacts, so the loop below sees only live entries.
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');

        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');

            E value = valueAt(i);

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
