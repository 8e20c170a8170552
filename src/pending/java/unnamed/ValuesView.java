/*
 * Presents the values of a map as a live collection in one of two modes chosen by the constructor.
 * For a MapWrapper (kind 0), size and clear delegate to the wrapper, and iteration uses its
 * backing map's values when present or else iterates the wrapper directly. For any other
 * AbstractMap (kind 1), contains, isEmpty, size and clear delegate to the map, iteration wraps its
 * entry iterator, and the removal methods first try the iterator-based AbstractCollection
 * versions, falling back to removing by key when those throw UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ValuesView extends AbstractCollection {
    // 0: values of a MapWrapper, 1: values of any other AbstractMap
    public final int kind;
    public final AbstractMap map;

    public ValuesView(MapWrapper mwrap) {
        super();
        this.kind = 0;
        this.map = mwrap;
    }

    public ValuesView(AbstractMap map) {
        super();
        this.kind = 1;
        this.map = map;
    }

    @Override
    public boolean contains(Object o) {
        // Kind 0 has no shortcut, so contains scans iterator() through AbstractCollection.
        switch (this.kind) {
            case 1:
                return this.map.containsValue(o);
            default:
                return super.contains(o);
        }
    }

    @Override
    public final void clear() {
        switch (this.kind) {
            case 0:
                ((MapWrapper) this.map).clear();
                return;
            default:
                this.map.clear();
                return;
        }
    }

    @Override
    public boolean remove(Object o) {
        switch (this.kind) {
            case 1:
                try {
                    return super.remove(o);
                } catch (UnsupportedOperationException unused) {
                    // Only the first entry whose value matches is removed, so a value stored under
                    // several keys loses just one mapping per call.
                    AbstractMap abstractMap = this.map;
                    Iterator it = abstractMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        if (ErrorFactory.equal(o, entry.getValue())) {
                            abstractMap.remove(entry.getKey());
                            return true;
                        }
                    }
                    return false;
                }
            default:
                return super.remove(o);
        }
    }

    @Override
    public boolean removeAll(Collection collection) {
        switch (this.kind) {
            case 1:
                try {
                    // Calling getClass throws NullPointerException for a null argument before the
                    // map is touched.
                    collection.getClass();
                    return super.removeAll(collection);
                } catch (UnsupportedOperationException unused) {
                    // Keys are gathered first and removed afterwards through keySet, so the map is
                    // not changed while its entries are iterated. Example: {a=1, b=2, c=1} with
                    // removeAll([1]) removes a and c, leaves {b=2}, and returns true.
                    HashSet hashSet = new HashSet();
                    AbstractMap abstractMap = this.map;
                    for (Map.Entry entry : (Set<Map.Entry>) abstractMap.entrySet()) {
                        if (collection.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    return abstractMap.keySet().removeAll(hashSet);
                }
            default:
                return super.removeAll(collection);
        }
    }

    @Override
    public boolean retainAll(Collection collection) {
        switch (this.kind) {
            case 1:
                try {
                    collection.getClass();
                    return super.retainAll(collection);
                } catch (UnsupportedOperationException unused) {
                    // Keys whose values are in the collection are kept, everything else goes:
                    // {a=1, b=2} with retainAll([1]) leaves {a=1}.
                    HashSet hashSet = new HashSet();
                    AbstractMap abstractMap = this.map;
                    for (Map.Entry entry : (Set<Map.Entry>) abstractMap.entrySet()) {
                        if (collection.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    return abstractMap.keySet().retainAll(hashSet);
                }
            default:
                return super.retainAll(collection);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                MapWrapper mwrap = (MapWrapper) this.map;
                Map backing = mwrap.getBackingMap();
                // When the wrapper has a backing map, its values iterator is used so iteration and
                // removal act on that map directly.
                if (backing != null) {
                    return backing.values().iterator();
                }
                return new IndexedCollectionIterator(mwrap, 2);
            default:
                Iterator it = this.map.entrySet().iterator();
                return new ValuesIterator(it);
        }
    }

    @Override
    public final int size() {
        switch (this.kind) {
            case 0:
                return (((MapWrapper) this.map).size());
            default:
                return this.map.size();
        }
    }

    @Override
    public boolean isEmpty() {
        switch (this.kind) {
            case 1:
                return this.map.isEmpty();
            // For kind 0, AbstractCollection.isEmpty checks size(), which comes from the
            // MapWrapper.
            default:
                return super.isEmpty();
        }
    }
}
