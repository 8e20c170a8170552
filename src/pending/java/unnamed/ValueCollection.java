/*
 * Live view of the values in a u72 map. Reads and removals go straight to the map, and adding is
 * unsupported because a value alone has no key.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public final class ValueCollection extends AbstractCollection implements Collection, IndexedCollection {
    public final u72 map;

    public ValueCollection(u72 map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "elements");
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        // Clearing the view clears the whole backing map, keys included.
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsValue(obj);
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        u72 map = this.map;
        // Fails fast with a NullPointerException if map is null.
        map.getClass();
        return new MapIterator(map, 2);
    }

    @Override
    public final boolean remove(Object obj) {
        u72 map = this.map;
        map.c();
        // A negative result means no match, and nothing is removed. Otherwise map.l removes the
        // entry at that index.
        int i = map.i(obj);
        if (i < 0) {
            return false;
        }
        map.l(i);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "elements");
        this.map.c();
        // The inherited removeAll and retainAll remove elements through this collection's
        // iterator, so their changes land in the map.
        return super.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "elements");
        this.map.c();
        return super.retainAll(collection);
    }

    @Override
    public final int size() {
        // Size is read from the map's field i.
        return this.map.i;
    }
}
