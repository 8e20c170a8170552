/*
 * Live entry view of one slot in a map that stores keys and values in parallel arrays, indexed by
 * position. It snapshots the map's modCount when created, and every read or write first checks it.
 * An entry used after the map has changed therefore fails fast instead of returning another slot's
 * data.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ConcurrentModificationException;
import java.util.Map;

public final class BackingMapEntry implements Map.Entry, IteratorMarker {
    public final BackingMap owner;
    public final int expectedModCount;
    public final int index;

    public BackingMapEntry(BackingMap owner, int index) {
        Intrinsics.checkNotNullParameter(owner, "map");
        this.owner = owner;
        this.index = index;
        this.expectedModCount = owner.modCount;
    }

    public final void checkForComodification() {
        if (this.owner.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Map.Entry)) return false;
        Map.Entry entry = (Map.Entry) obj;
        // Equality and hashCode (key hash XOR value hash, with nulls as 0) follow the Map.Entry
        // contract, so these entries compare equal to matching entries of other maps.
        if (Intrinsics.areEqual(entry.getKey(), getKey()) && Intrinsics.areEqual(entry.getValue(), getValue())) {
            return true;
        }
        return false;
    }

    @Override
    public final Object getKey() {
        checkForComodification();
        return this.owner.keys[this.index];
    }

    @Override
    public final Object getValue() {
        checkForComodification();
        Object[] values = this.owner.values;
        // Throws if the values array was never allocated.
        Intrinsics.checkNotNull(values);
        return values[this.index];
    }

    @Override
    public final int hashCode() {
        Object key = getKey();
        int keyHash = key != null ? key.hashCode() : 0;
        Object value = getValue();
        return keyHash ^ (value != null ? value.hashCode() : 0);
    }

    @Override
    public final Object setValue(Object obj) {
        checkForComodification();
        BackingMap map = this.owner;
        map.checkMutable();
        Object[] values = map.values;
        // The values array is created lazily, sized to the keys array, on the first write through
        // an entry. setValue does not touch modCount, so this entry stays valid.
        if (values == null) {
            int length = map.keys.length;
            if (length < 0) {
                throw new IllegalArgumentException("capacity must be non-negative.");
            }
            values = new Object[length];
            map.values = values;
        }
        int i = this.index;
        Object previous = values[i];
        values[i] = obj;
        return previous;
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
