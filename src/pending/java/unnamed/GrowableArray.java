/*
 * Stores elements in an AtomicReferenceArray reached through a volatile field. get returns null
 * past the end, and put either writes in place or copies into a larger array and then publishes
 * it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

// 一个可无限增长的数组
public final class GrowableArray {

    private volatile AtomicReferenceArray<Object> array;

    public GrowableArray(int initialSize) {
        this.array = new AtomicReferenceArray(initialSize);
    }

    /**
     * Reports capacity, not the number of elements stored.
     */
    public final int size() {
        return this.array.length();
    }


    public final Object get(int index) {
        AtomicReferenceArray<Object> current = this.array;
        if (index >= current.length()) return null;
        return current.get(index);
    }

    public final void put(int index, ArrayElement function) {
        AtomicReferenceArray current = array;
        int length = current.length();
        if (index < length) {
            current.set(index, function);
            return;
        }
        // Grows to double the length or to index + 1, whichever is larger; with length 4, index 5
        // gives 8 and index 10 gives 11.
        int newLength = (index + 1 < length * 2) ? length * 2 : index + 1;
        AtomicReferenceArray grown = new AtomicReferenceArray<>(newLength);
        for (int i = 0; i < length; ++i)
            grown.set(i, current.get(i));
        grown.set(index, function);
        // The new array is published only after it is filled, so readers see either the old array
        // or the complete new one.
        array = grown;
    }
}
