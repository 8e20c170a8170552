/*
 * List view that delegates its size, emptiness and range removal to a wrapped list and returns ls1
 * wrappers around the delegate's iterators. AbstractSequentialList builds get, set, add and remove
 * on listIterator, so every element access goes through ls1.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

public final class WrappedSequentialList extends AbstractSequentialList implements Serializable {
    public final List delegate;
    public final ComparableFunction lock;

    public WrappedSequentialList(List list, ComparableFunction lock) {
        // Fails fast on a null list.
        list.getClass();
        this.delegate = list;
        this.lock = lock;
    }

    public ListIterator listIterator(int index) {
        return new ls1(this, this.delegate.listIterator(index));
    }

    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    public void removeRange(int from, int to) {
        // Clearing a subList removes the elements from the delegate directly; from must not exceed
        // to or size.
        this.delegate.subList(from, to).clear();
    }

    public int size() {
        return this.delegate.size();
    }
}
