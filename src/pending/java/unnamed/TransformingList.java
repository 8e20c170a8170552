/*
 * Presents a List as a live view whose elements pass through mapper.transform on each access, with
 * nothing cached. Size, emptiness and iteration position come from the backing list, and removals
 * write through to it.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class TransformingList<F, T> extends AbstractList<T> implements RandomAccess, Serializable {
    public final List<F> backingList;
    public final ComparableFunction mapper;

    public TransformingList(List<F> list, ComparableFunction comparableFunction) {
        // A null list fails here with NullPointerException rather than at first use.
        list.getClass();
        this.backingList = list;
        this.mapper = comparableFunction;
    }

    @Override // java.util.AbstractList, java.util.List
    public final T get(int i) {
        // Every call transforms again, so the mapper runs once per access.
        return (T) this.mapper.transform(this.backingList.get(i));
    }

    @Override // java.util.AbstractCollection
    public final boolean isEmpty() {
        return this.backingList.isEmpty();
    }

    @Override // java.util.AbstractList, java.util.AbstractCollection, java.util.Collection, java.lang.Iterable
    public final Iterator<T> iterator() {
        return listIterator();
    }

    @Override // java.util.AbstractList, java.util.List
    public final ListIterator<T> listIterator(int i) {
        // Iteration starts at index i of the backing list, and MappingIterator also receives this
        // list.
        return new MappingIterator(this, this.backingList.listIterator(i));
    }

    @Override // java.util.AbstractList, java.util.AbstractCollection, java.util.List
    public final T remove(int i) {
        // Removes from the backing list and returns the removed element in transformed form.
        return (T) this.mapper.transform(this.backingList.remove(i));
    }

    @Override // java.util.AbstractList
    public final void removeRange(int i, int i2) {
        // Clears indices i inclusive to i2 exclusive directly in the backing list;
        // AbstractList.clear also arrives here with the full range.
        this.backingList.subList(i, i2).clear();
    }

    @Override // java.util.AbstractCollection
    public final int size() {
        return this.backingList.size();
    }
}
