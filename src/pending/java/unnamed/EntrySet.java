/*
 * Exposes a y13's entries as a read-only indexed list of immutable key/value pairs, read straight
 * from its array e, with f as the size.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Objects;

public final class EntrySet extends zj1 {
    public final y13 backingMap;

    public EntrySet(y13 map) {
        this.backingMap = map;
    }

    @Override
    public final boolean f() {
        return true;
    }

    @Override
    public final Object get(int i) {
        y13 map = this.backingMap;
        // The index is passed with the count f to mk.o before the array is touched; i = 2 reads
        // slots 4 and 5.
        mk.o(i, map.f);
        // keys and values are stored alternately
        Object[] entries = map.e;
        int keyIndex = i * 2;
        Object key = entries[keyIndex];
        Objects.requireNonNull(key);
        Object value = entries[keyIndex + 1];
        Objects.requireNonNull(value);
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    @Override
    public final int size() {
        return this.backingMap.f;
    }
}
