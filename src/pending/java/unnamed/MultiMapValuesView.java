/*
 * A live view of every value in a MultiMap, flattened across its per-key collections. clear and
 * size go straight to the map, contains scans each key's collection, and MultimapValueIterator
 * does the iteration.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public final class MultiMapValuesView extends AbstractCollection {
    public final MultiMap map;

    public MultiMapValuesView(MultiMap multiMap) {
        this.map = multiMap;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final void clear() {
        this.map.clear();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean contains(Object obj) {
        Iterator<Collection> it = this.map.getMap().values().iterator();
        while (it.hasNext()) {
            if (it.next().contains(obj)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Iterable, java.util.Collection
    public final Iterator iterator() {
        return new MultimapValueIterator(this.map);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        // Uses the map's stored total instead of adding up the collection sizes.
        return this.map.size;
    }
}
