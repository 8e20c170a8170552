/*
 * Iterator over a BackingMap whose mode picks what next yields: mode 0 an entry object, mode 1 the
 * key, and any other mode the value at the current slot. Position and the modification guard live
 * in the inherited TagIterator fields. Each next checks for concurrent change, reads the slot at
 * cursor, records it in lastReturned and calls advanceToValid before returning.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MapIterator extends TagIterator implements Iterator, IteratorMarker {
    public MapIterator(BackingMap map, int mode) {
        super(0);
        this.mode = mode;
        Intrinsics.checkNotNullParameter(map, "map");
        this.collection = map;
        // -1 marks that next has not returned anything yet.
        this.lastReturned = -1;
        // The map's modCount is captured at construction for the comodification check.
        this.expectedModCount = map.modCount;
        // advanceToValid also runs here, so the first next starts from wherever it leaves the
        // cursor.
        this.advanceToValid();
    }
    public final int mode;

    @Override
    public final Object next() {
        switch (mode) {
            case 0: {
                Object entry;
                this.checkForComodification();
                int index = this.cursor;
                // A cursor at or past the map's length means nothing is left, and
                // NoSuchElementException is thrown.
                if (index < ((BackingMap) this.collection).length) {
                    this.cursor = index + 1;
                    this.lastReturned = index;
                    // The entry is built from the map and the slot index rather than from key and
                    // value read out here.
                    entry = new BackingMapEntry((BackingMap) this.collection, index);
                    this.advanceToValid();
                    return entry;
                } else {
                    throw new NoSuchElementException();
                }
            }
            case 1: {
                this.checkForComodification();
                int index = this.cursor;
                if (index < ((BackingMap) this.collection).length) {
                    this.cursor = index + 1;
                    this.lastReturned = index;
                    Object key = ((BackingMap) this.collection).keysArray[index];
                    this.advanceToValid();
                    return key;
                } else {
                    throw new NoSuchElementException();
                }
            }
            default: {
                this.checkForComodification();
                int index = this.cursor;
                if (index < ((BackingMap) this.collection).length) {
                    this.cursor = index + 1;
                    this.lastReturned = index;
                    Object[] values = ((BackingMap) this.collection).valuesArray;
                    // This throws if the map has no values array.
                    Intrinsics.checkNotNull(values);
                    Object value = values[this.lastReturned];
                    this.advanceToValid();
                    return value;
                } else {
                    throw new NoSuchElementException();
                }
            }
        }
    }
}
