/*
 * Keeps entries in a doubly linked list between head and tail, with size tracking the count. Every
 * iterator it hands out is registered as a weak key, so remove can notify live iterators and
 * discarded ones drop out once collected. equals, hashCode and toString all walk the list through
 * such iterators.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LinkedEntryMap implements Iterable {
    public LinkedEntry head;
    public final WeakHashMap iterators = new WeakHashMap();
    public int size = 0;
    public LinkedEntry tail;

    /**
     * Linear scan from head using each stored key's equals, so a lookup costs O(n) and stored keys
     * must be non-null. An absent key returns null.
     */
    public LinkedEntry findEntry(Object key) {
        LinkedEntry current = this.head;
        while (current != null && !current.key.equals(key)) {
            current = current.next;
        }
        return current;
    }

    /**
     * Returns null both for an absent key and for an entry whose value is null.
     */
    public Object remove(Object key) {
        LinkedEntry entry = findEntry(key);
        if (entry == null) {
            return null;
        }
        this.size--;
        // Listeners are told before any links change, so each still sees the entry with its
        // neighbours. Registry keys are treated as EntryListener.
        if (!this.iterators.isEmpty()) {
            for (EntryListener listener : (Set<EntryListener>) this.iterators.keySet()) {
                listener.onEntryRemoved(entry);
            }
        }
        // Example: removing head A of A-B-C sets head to B and B.previous to null. Removing tail C
        // sets B.next to null and tail to B.
        LinkedEntry previous = entry.previous;
        if (previous != null) {
            previous.next = entry.next;
        } else {
            this.head = entry.next;
        }
        LinkedEntry next = entry.next;
        if (next != null) {
            next.previous = previous;
        } else {
            this.tail = previous;
        }
        entry.next = null;
        entry.previous = null;
        return entry.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedEntryMap)) {
            return false;
        }
        LinkedEntryMap otherMap = (LinkedEntryMap) obj;
        // Equality is order-sensitive: once sizes match, entries are compared pairwise in list
        // order.
        if (this.size != otherMap.size) {
            return false;
        }
        Iterator thisIterator = iterator();
        Iterator otherIterator = otherMap.iterator();
        EntryIterator thisEntryIterator = (EntryIterator) thisIterator;
        EntryIterator otherEntryIterator = (EntryIterator) otherIterator;
        while (thisEntryIterator.hasNext() && otherEntryIterator.hasNext()) {
            Map.Entry thisNext = (Map.Entry) thisEntryIterator.next();
            Object otherNext = otherEntryIterator.next();
            if ((thisNext == null && otherNext != null) || (thisNext != null && !thisNext.equals(otherNext))) {
                return false;
            }
        }
        return (thisEntryIterator.hasNext() || otherEntryIterator.hasNext()) ? false : true;
    }

    @Override
    public final int hashCode() {
        Iterator iterator = iterator();
        // Summing entry hashes gives 0 for an empty map and ignores order. This stays consistent
        // with equals because equal maps hold equal entries.
        int hashCode = 0;
        while (true) {
            EntryIterator entryIterator = (EntryIterator) iterator;
            if (!entryIterator.hasNext()) {
                return hashCode;
            }
            hashCode += ((Map.Entry) entryIterator.next()).hashCode();
        }
    }

    @Override
    public final Iterator iterator() {
        EntryIterator iterator = new EntryIterator(this.head, this.tail, 0);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        Iterator iterator = iterator();
        while (true) {
            EntryIterator entryIterator = (EntryIterator) iterator;
            if (!entryIterator.hasNext()) {
                break;
            }
            sb.append(((Map.Entry) entryIterator.next()).toString());
            if (entryIterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
