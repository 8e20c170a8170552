/*
 * SortedMap view over a backing sorted map held by the ListMultiMap superclass. Ordering queries
 * delegate to the backing map. Range views wrap the backing map's own range view in a new
 * SortedMapView sharing the same owner, and the key set is built once and cached.
 */
package unnamed;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedMapView extends ListMultiMap implements SortedMap {
    public SortedSet keySetCache;
    public final MultiMap owner3;

    public SortedMapView(MultiMap multiMap, SortedMap sortedMap) {
        super(multiMap, sortedMap);
        this.owner3 = multiMap;
    }

    public SortedSet createKeySet() {
        return new KeySetView(this.owner3, getBackingMap());
    }

    /**
     * Creates the key set view on first use and reuses it afterwards; each range view keeps its
     * own cache.
     */
    public SortedSet getKeySet() {
        SortedSet sortedSet = this.keySetCache;
        if (sortedSet == null) {
            sortedSet = createKeySet();
            this.keySetCache = sortedSet;
        }
        return sortedSet;
    }

    @Override // java.util.SortedMap
    public final Comparator comparator() {
        return getBackingMap().comparator();
    }

    public SortedMap getBackingMap() {
        // The cast means the inherited map field must hold a SortedMap.
        return (SortedMap) this.map;
    }

    @Override // java.util.SortedMap
    public final Object firstKey() {
        // Per the SortedMap contract, this throws NoSuchElementException when the map is empty.
        return getBackingMap().firstKey();
    }

    @Override // java.util.SortedMap
    public SortedMap headMap(Object obj) {
        SortedMap headMap = getBackingMap().headMap(obj);
        return new SortedMapView(this.owner3, headMap);
    }

    @Override // java.util.Map, java.util.SortedMap
    public Set keySet() {
        return getKeySet();
    }

    @Override // java.util.SortedMap
    public final Object lastKey() {
        return getBackingMap().lastKey();
    }

    @Override // java.util.SortedMap
    public SortedMap subMap(Object obj, Object obj2) {
        SortedMap subMap = getBackingMap().subMap(obj, obj2);
        return new SortedMapView(this.owner3, subMap);
    }

    @Override // java.util.SortedMap
    public SortedMap tailMap(Object obj) {
        SortedMap tailMap = getBackingMap().tailMap(obj);
        return new SortedMapView(this.owner3, tailMap);
    }
}
