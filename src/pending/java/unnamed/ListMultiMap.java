/*
 * Presents a multimap as a Map from each key to its list of values, over a backingMap that may or
 * may not be the multimap's own map. Reads wrap each stored list in a view object that carries the
 * multimap and the key. Removals update the multimap's totalSize. size, equals, hashCode and
 * toString come straight from backingMap, while the entry-set and values views are created on
 * first use and cached.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

public class ListMultiMap extends AbstractMap {

	public transient MapEntrySetView entrySetView;
	public transient ValuesView valuesView;
	public final MultiMap multimap;
	public final transient Map backingMap;

	public ListMultiMap(MultiMap multiMap, Map map) {
		this.multimap = multiMap;
		this.backingMap = map;
	}

	/**
	 * For example, an ArrayList value yields a RandomAccessListView, because ArrayList implements
	 * RandomAccess, while a LinkedList value yields a WrappedCollection.
	 */
	public final ImmutableMapEntry wrapEntry(Map.Entry entry) {
		Object key = entry.getKey();
		List list = (List) entry.getValue();
		return new ImmutableMapEntry(key, list instanceof RandomAccess ? new RandomAccessListView(this.multimap, key, list, null)
				: new WrappedCollection(this.multimap, key, list, null));
	}

	@Override // java.util.AbstractMap, java.util.Map
	public final void clear() {
		Map ownerMap = this.multimap.map;
		Map backing = this.backingMap;
		// When this view covers the multimap's own map, clearAll empties it in one step; otherwise
		// entries are removed one at a time through the iterator, which touches only this view's
		// keys.
		if (backing == ownerMap) {
			this.multimap.clearAll();
			return;
		}
		ViewIterator iterator = new ViewIterator(this);
		while (iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}
	}

	@Override // java.util.AbstractMap, java.util.Map
	public final boolean containsKey(Object obj) {
		Map map = this.backingMap;
		// getClass works as a null check on backingMap; keys the map rejects with
		// ClassCastException or NullPointerException are reported as absent.
		map.getClass();
		try {
			return map.containsKey(obj);
		} catch (ClassCastException | NullPointerException e) {
			return false;
		}
	}

	@Override // java.util.AbstractMap, java.util.Map
	public final Set entrySet() {
		MapEntrySetView mapEntrySetView = this.entrySetView;
		if (mapEntrySetView != null) {
			return mapEntrySetView;
		}
		MapEntrySetView created = new MapEntrySetView(this);
		this.entrySetView = created;
		return created;
	}

	@Override // java.util.AbstractMap, java.util.Map
	public final boolean equals(Object obj) {
		// The comparison uses backingMap's equals, so a Map whose entries equal backingMap's
		// entries compares equal.
		return this == obj || this.backingMap.equals(obj);
	}

	@Override // java.util.AbstractMap, java.util.Map
	public final Object get(Object obj) {
		Map map = this.backingMap;
		map.getClass();
		WrappedCollection wrappedCollection = null;
		Object value = null;
		try {
			// Rejected keys leave value null, so get returns null, just as it does for a missing
			// key.
			value = map.get(obj);
		} catch (ClassCastException | NullPointerException e) {
		}
		Collection collection = (Collection) value;
		if (collection != null) {
			List list = (List) collection;
			wrappedCollection = list instanceof RandomAccess ? new RandomAccessListView(this.multimap, obj, list, null)
					: new WrappedCollection(this.multimap, obj, list, null);
		}
		return wrappedCollection;
	}

	@Override // java.util.AbstractMap, java.util.Map
	public final int hashCode() {
		return this.backingMap.hashCode();
	}

	@Override // java.util.AbstractMap, java.util.Map
	public Set keySet() {
		MultiMapBase multiMapBase = this.multimap;
		// The key set is cached on the multimap rather than here, so every ListMultiMap over the
		// same multimap shares it.
		Set set = multiMapBase.keySetView;
		if (set != null) {
			return set;
		}
		Set created = multiMapBase.createKeySet();
		multiMapBase.keySetView = created;
		return created;
	}

	@Override // java.util.AbstractMap, java.util.Map
	public final Object remove(Object obj) {
		Collection collection = (Collection) this.backingMap.remove(obj);
		if (collection == null) {
			return null;
		}
		MultiMap multiMap = this.multimap;
		// The old values are handed back in a fresh collection before the stored list is cleared;
		// a key holding 3 values lowers totalSize by 3.
		Collection copy = multiMap.createCollection();
		copy.addAll(collection);
		multiMap.totalSize -= collection.size();
		collection.clear();
		return copy;
	}

	@Override // java.util.AbstractMap, java.util.Map
	public final int size() {
		// Counts keys, not values, so a key with 3 values counts once.
		return this.backingMap.size();
	}

	@Override // java.util.AbstractMap
	public final String toString() {
		return this.backingMap.toString();
	}

	@Override // java.util.AbstractMap, java.util.Map
	public final Collection values() {
		ValuesView valuesView = this.valuesView;
		if (valuesView != null) {
			return valuesView;
		}
		ValuesView created = new ValuesView(this);
		this.valuesView = created;
		return created;
	}
}
