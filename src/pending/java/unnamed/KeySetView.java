/*
 * Presents the keys of a map whose values are collections as a set view tied to a SortedMapOwner.
 * Lookups, equality, hashing and sizing are delegated to the map or its key set. Removing a key
 * clears the removed value collection and subtracts its size from owner.totalSize.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class KeySetView extends AbstractSetBase {
    public final SortedMapOwner owner;
    public final Map map;


    public KeySetView(SortedMapOwner sortedMapOwner, Map map) {
        this.owner = sortedMapOwner;
        // getClass throws a NullPointerException here when map is null, rather than later on first
        // use.
        map.getClass();
        this.map = map;
    }

    @Override
    public final void clear() {
        // Entries are removed one by one through this view's iterator rather than by calling
        // map.clear.
        ViewIterator viewIterator = (ViewIterator) this.iterator();
        while (viewIterator.hasNext()) {
            viewIterator.next();
            viewIterator.remove();
        }
    }


    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.keySet().containsAll(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || this.map.keySet().equals(obj);
    }

    @Override
    public final int hashCode() {
        return this.map.keySet().hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        Iterator it = this.map.entrySet().iterator();
        return new ViewIterator(this, it);
    }

    @Override
    public final boolean remove(Object obj) {
        Collection collection = (Collection) this.map.remove(obj);
        int size;
        if (collection != null) {
            size = collection.size();
            collection.clear();
            this.owner.totalSize -= size;
        } else {
            size = 0;
        }
        // The key is removed from the map either way, but the result is false for an empty
        // collection; for example, a key holding 3 values returns true and lowers totalSize by 3.
        return size > 0;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
