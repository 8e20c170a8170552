/*
 * Entry-set view over a ListMultiMap. Reads and size come from the backing map, while removals go
 * through the underlying MapBackedMultimap so that its totalSize count stays in step. removeAll
 * and retainAll first try the inherited versions and fall back to per-entry work when those throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

  public final class MapEntrySetView extends EntrySetBase {
    public final ListMultiMap backingMap;

    public MapEntrySetView(ListMultiMap multimap) {
      this.backingMap = multimap;
    }

    public final Map map() {
      return backingMap;
    }

    @Override
    public final void clear() {
      map().clear();
    }

    @Override
    public final boolean contains(Object o) {
      // A ClassCastException or NullPointerException from the entry set counts as not contained,
      // so a foreign object gives false instead of throwing.
      Collection c = backingMap.map.entrySet();
      try {
        return c.contains(o);
      } catch (ClassCastException | NullPointerException e) {
        return false;
      }
    }

    @Override
    public final boolean isEmpty() {
      return map().isEmpty();
    }

    @Override
    public final Iterator iterator() {
      return new MapEntryIterator(backingMap);
    }


    @Override
    public final boolean remove(Object o) {
      if (!contains(o)) {
        return false;
      }
      // requireNonNull is safe because of the `contains` check.
      Map.Entry entry = (Map.Entry) Objects.requireNonNull(o);
      MapBackedMultimap multimap = backingMap.multimap;
      // Since the whole entry matched, removing its key removes exactly that entry.
      Object key = entry.getKey();
      Map map = multimap.map;
      Object removed = null;
      try {
        removed = map.remove(key);
      } catch (ClassCastException | NullPointerException e) {
        // the key cannot be in the map
      }
      Collection values = (Collection) removed;
      if (values != null) {
        // totalSize drops by the number of values stored under the key, so a key with 3 values
        // lowers it by 3.
        int size = values.size();
        values.clear();
        multimap.totalSize -= size;
      }
      return true;
    }

    @Override
    public final boolean removeAll(Collection c) {
      try {
        // requireNonNull makes a null argument throw NullPointerException before any work is done.
        return super.removeAll(Objects.requireNonNull(c));
      } catch (UnsupportedOperationException e) {
        // The fallback removes one element at a time, and changed becomes true once any removal
        // succeeds.
        Iterator iterator = c.iterator();
        boolean changed = false;
        while (iterator.hasNext()) {
          changed |= remove(iterator.next());
        }
        return changed;
      }
    }

    @Override
    public final boolean retainAll(Collection c) {
      try {
        return super.retainAll(Objects.requireNonNull(c));
      } catch (UnsupportedOperationException e) {
        // capacity large enough to hold every key without rehashing
        int capacity = c.size();
        if (capacity < 3) {
          CollectionChecks.checkNonNegative(capacity, "expectedSize");
          capacity++;
        } else if (capacity < 1073741824) {
          // For example, 10 entries give ceil(10 / 0.75) = 14; a size below 3 gives size + 1, and
          // a size of 2^30 or more gives Integer.MAX_VALUE.
          capacity = (int) Math.ceil(capacity / 0.75);
        } else {
          capacity = Integer.MAX_VALUE;
        }
        Set<Object> keys = new HashSet<>(capacity);
        for (Object o : c) {
          // Only entries this set contains contribute their keys, so an entry whose value differs
          // from the mapped one keeps nothing.
          if (contains(o) && o instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) o;
            keys.add(entry.getKey());
          }
        }
        // Retaining on keySet drops every key that was not collected.
        return map().keySet().retainAll(keys);
      }
    }

    @Override
    public final int size() {
      return map().size();
    }
  }
