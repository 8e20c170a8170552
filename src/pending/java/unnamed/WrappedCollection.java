/*
 * List view over one key's collection inside a SortedMapOwner's map that keeps the owner's
 * totalSize in step with each change. A top-level view adopts the map's collection when its own is
 * empty. It writes its collection back into the map when it gains a first element and removes the
 * key when it becomes empty. Sublist views pass these steps to the top-level view and throw
 * ConcurrentModificationException if that view has switched collections since the sublist was
 * made. Reads refresh first, so they see the current map entry.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class WrappedCollection extends AbstractCollection implements List {
    /**
     * Null for a top-level view; a sublist of a sublist still points at the top-level view.
     */
    public final WrappedCollection ancestor;
    /**
     * The ancestor's collection at creation, compared later to detect that the ancestor has
     * switched to another one.
     */
    public final Collection ancestorDelegate;
    /**
     * Replaced by refreshIfEmpty when empty and the map holds a collection for the key.
     */
    public Collection delegate;
    public final Object key;
    /**
     * The constructor sets this and rootMap to the same owner, so totalSize updates through either
     * field change one counter.
     */
    public final SortedMapOwner backingContainer;
    public final SortedMapOwner rootMap;

    public WrappedCollection(SortedMapOwner sortedMapOwner, Object obj, List list, WrappedCollection wrappedCollection) {
        this.rootMap = sortedMapOwner;
        this.backingContainer = sortedMapOwner;
        this.key = obj;
        this.delegate = list;
        this.ancestor = wrappedCollection;
        this.ancestorDelegate = wrappedCollection == null ? null : wrappedCollection.delegate;
    }

    /**
     * A sublist refreshes its ancestor and then checks that the ancestor still wraps the same
     * collection. A top-level view adopts the map's collection for the key when its own is empty
     * and the map has one.
     */
    public final void refreshIfEmpty() {
        Collection collection;
        WrappedCollection wrappedCollection = this.ancestor;
        if (wrappedCollection != null) {
            wrappedCollection.refreshIfEmpty();
            if (this.ancestor.delegate != this.ancestorDelegate) {
                throw new ConcurrentModificationException();
            }
        } else if (this.delegate.isEmpty() && (collection = (Collection) this.backingContainer.map.get(this.key)) != null) {
            this.delegate = collection;
        }
    }

    /**
     * Emptiness is judged on the top-level collection, so emptying a sublist drops the key only
     * when the whole list is empty.
     */
    public final void removeIfEmpty() {
        WrappedCollection wrappedCollection = this.ancestor;
        if (wrappedCollection != null) {
            wrappedCollection.removeIfEmpty();
        } else if (this.delegate.isEmpty()) {
            this.backingContainer.map.remove(this.key);
        }
    }

    /**
     * Puts the top-level collection back in the map, because the key may have been removed when
     * the list last became empty.
     */
    public final void refreshDelegate() {
        WrappedCollection wrappedCollection = this.ancestor;
        if (wrappedCollection != null) {
            wrappedCollection.refreshDelegate();
        } else {
            this.backingContainer.map.put(this.key, this.delegate);
        }
    }

    @Override
    public final boolean add(Object obj) {
        refreshIfEmpty();
        // Emptiness is taken before the add, so the map entry is restored only on the change from
        // 0 to 1 element.
        boolean zIsEmpty = this.delegate.isEmpty();
        boolean zAdd = this.delegate.add(obj);
        if (zAdd) {
            this.backingContainer.totalSize++;
            if (zIsEmpty) {
                refreshDelegate();
            }
        }
        return zAdd;
    }

    @Override
    public final boolean addAll(Collection collection) {
        // An empty argument returns early with no size or map work.
        if (collection.isEmpty()) {
            return false;
        }
        // size() also refreshes, so the difference below is measured against the current
        // collection; 3 before and 5 after adds 2 to totalSize.
        int size = size();
        boolean zAddAll = this.delegate.addAll(collection);
        if (zAddAll) {
            int size2 = this.delegate.size();
            this.backingContainer.totalSize += size2 - size;
            if (size == 0) {
                refreshDelegate();
            }
        }
        return zAddAll;
    }

    @Override
    public final void clear() {
        // Clearing an empty view leaves totalSize and the map untouched.
        int size = size();
        if (size == 0) {
            return;
        }
        this.delegate.clear();
        this.backingContainer.totalSize -= size;
        removeIfEmpty();
    }

    @Override
    public final boolean contains(Object obj) {
        refreshIfEmpty();
        return this.delegate.contains(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        refreshIfEmpty();
        return this.delegate.containsAll(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            refreshIfEmpty();
            // Equality and hashing use the list contents, so the view equals any list with the
            // same elements in order.
            return this.delegate.equals(obj);
        }
        return true;
    }

    @Override
    public final Object get(int i) {
        refreshIfEmpty();
        return ((List) this.delegate).get(i);
    }

    @Override
    public final int hashCode() {
        refreshIfEmpty();
        return this.delegate.hashCode();
    }

    @Override
    public final int indexOf(Object obj) {
        refreshIfEmpty();
        return ((List) this.delegate).indexOf(obj);
    }

    @Override
    public final Iterator iterator() {
        refreshIfEmpty();
        // The iterator is given the view itself rather than the raw collection.
        return new ViewIterator(this);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        refreshIfEmpty();
        return ((List) this.delegate).lastIndexOf(obj);
    }

    @Override
    public final ListIterator listIterator() {
        refreshIfEmpty();
        return new WrappedListIterator(this);
    }

    @Override
    public final boolean remove(Object obj) {
        refreshIfEmpty();
        boolean zRemove = this.delegate.remove(obj);
        if (zRemove) {
            this.backingContainer.totalSize--;
            removeIfEmpty();
        }
        return zRemove;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        boolean zRemoveAll = this.delegate.removeAll(collection);
        if (zRemoveAll) {
            int size2 = this.delegate.size();
            // totalSize shrinks by the number removed; going from 5 to 2 subtracts 3.
            this.backingContainer.totalSize += size2 - size;
            removeIfEmpty();
        }
        return zRemoveAll;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        // Null check on the argument.
        collection.getClass();
        // Unlike removeAll, an empty argument still runs and empties the view.
        int size = size();
        boolean zRetainAll = this.delegate.retainAll(collection);
        if (zRetainAll) {
            int size2 = this.delegate.size();
            this.backingContainer.totalSize += size2 - size;
            removeIfEmpty();
        }
        return zRetainAll;
    }

    @Override
    public final Object set(int i, Object obj) {
        refreshIfEmpty();
        // set replaces in place, so totalSize and the map entry stay unchanged.
        return ((List) this.delegate).set(i, obj);
    }

    @Override
    public final int size() {
        refreshIfEmpty();
        return this.delegate.size();
    }

    @Override
    public final List subList(int i, int i2) {
        refreshIfEmpty();
        // The sublist's ancestor is this view's ancestor or this view, so every sublist links
        // straight to the top-level view; a RandomAccess sublist gets the RandomAccessWrappedList
        // subtype.
        List listSubList = ((List) this.delegate).subList(i, i2);
        WrappedCollection wrappedCollection = this.ancestor;
        if (wrappedCollection == null) {
            wrappedCollection = this;
        }
        if (listSubList instanceof RandomAccess) {
            return new RandomAccessWrappedList(this.rootMap, this.key, listSubList, wrappedCollection);
        }
        return new WrappedCollection(this.rootMap, this.key, listSubList, wrappedCollection);
    }

    @Override
    public final String toString() {
        refreshIfEmpty();
        return this.delegate.toString();
    }

    @Override
    public final ListIterator listIterator(int i) {
        refreshIfEmpty();
        return new WrappedListIterator(this, i);
    }

    @Override
    public final Object remove(int i) {
        refreshIfEmpty();
        // An invalid index throws here, before totalSize or the map changes.
        Object objRemove = ((List) this.delegate).remove(i);
        this.rootMap.totalSize--;
        removeIfEmpty();
        return objRemove;
    }

    @Override
    public final void add(int i, Object obj) {
        refreshIfEmpty();
        // As in add(Object), the map entry is restored only when the list was empty before the
        // insert.
        boolean zIsEmpty = this.delegate.isEmpty();
        ((List) this.delegate).add(i, obj);
        this.rootMap.totalSize++;
        if (zIsEmpty) {
            refreshDelegate();
        }
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        // The count difference is added only if the insert changed the list, and the map entry is
        // restored when the list was empty before.
        boolean zAddAll = ((List) this.delegate).addAll(i, collection);
        if (zAddAll) {
            int size2 = this.delegate.size();
            this.rootMap.totalSize += size2 - size;
            if (size == 0) {
                refreshDelegate();
            }
        }
        return zAddAll;
    }
}
