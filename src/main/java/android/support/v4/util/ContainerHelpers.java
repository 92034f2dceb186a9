package android.support.v4.util;

/**
 * Array helpers for {@link SparseArrayCompat}: shared empty arrays, capacity sizing and binary
 * search.
 */
class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Returns an array size that holds at least the given number of entries, rounded up to a
     * power of two.
     */
    static int idealIntArraySize(int need) {
        int size = 4;
        while (size < need) {
            size <<= 1;
        }
        return size;
    }

    /**
     * Searches the first size keys, which are ascending, for key. Returns its index, or the
     * complement of the index where it would be inserted.
     */
    static int binarySearch(int[] keys, int size, int key) {
        int low = 0;
        int high = size - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midKey = keys[mid];

            if (midKey < key) {
                low = mid + 1;
            } else if (midKey > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }
}
