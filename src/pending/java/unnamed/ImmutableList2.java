/*
 * Base of an immutable random-access list. Static factories build DefaultValues2 instances from
 * arrays, while the list methods here read only through size() and get(int). Empty inputs return
 * the shared DefaultValues2.EMPTY, and the factories pass element arrays through
 * CommonUtils2.checkElementsNotNull before wrapping them. The index-based add, addAll, remove and
 * set shown here throw UnsupportedOperationException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList2 extends BaseImmutableCollection implements List, RandomAccess {
    /**
     * Shared iterator that listIterator returns for any empty list, so an empty list allocates no
     * iterator.
     */
    public static final ListViewIterator EMPTY_ITERATOR = new ListViewIterator(DefaultValues2.EMPTY, 0);

    /**
     * A size of 0 returns the shared EMPTY whatever contents holds. Any other size builds a new
     * DefaultValues2 from size and contents.
     */
    public static DefaultValues2 fromArray(int size, Object[] contents) {
        if (size == 0) {
            return DefaultValues2.EMPTY;
        } else {
            return new DefaultValues2(size, contents);
        }
    }

    public static CollectionBuilder builder() {
        return new CollectionBuilder(4);
    }

    public static ImmutableList2 copyOf(Collection collection) {
        // An immutable collection is reused as its list view. It is copied into a new array only
        // when isPartialView reports true.
        if (collection instanceof BaseImmutableCollection) {
            ImmutableList2 list = ((BaseImmutableCollection) collection).asImmutableList();
            if (list.isPartialView()) {
                Object[] contents = list.toArray(BaseImmutableCollection.EMPTY_ARRAY);
                list = fromArray(contents.length, contents);
            }
            return list;
        } else {
            // Other collections are snapshotted with toArray and checked element by element before
            // being wrapped.
            Object[] toArray = collection.toArray();
            CommonUtils2.checkElementsNotNull(toArray.length, toArray);
            return fromArray(toArray.length, toArray);
        }
    }

    public static DefaultValues2 copyOfArray(Object[] elements) {
        switch (elements.length) {
            case 0:
                return DefaultValues2.EMPTY;
            default:
                // The caller's array is cloned before the check and the wrap, so the list is built
                // on a copy that the caller does not hold.
                elements = elements.clone();
                CommonUtils2.checkElementsNotNull(elements.length, elements);
                return fromArray(elements.length, elements);
        }
    }

    public static DefaultValues2 ofFive(Long e1, Long e2, Long e3, Long e4, Long e5) {
        Object[] elements = new Object[]{e1, e2, e3, e4, e5};
        CommonUtils2.checkElementsNotNull(5, elements);
        return fromArray(5, elements);
    }

    public static DefaultValues2 ofOne(Object e) {
        Object[] elements = new Object[]{e};
        CommonUtils2.checkElementsNotNull(1, elements);
        return fromArray(1, elements);
    }

    public static DefaultValues2 ofTwo(Object e1, Object e2) {
        Object[] elements = new Object[]{e1, e2};
        CommonUtils2.checkElementsNotNull(2, elements);
        return fromArray(2, elements);
    }

    public static DefaultValues2 sortedCopyOf(Comparator comparator, List elements) {
        // getClass() serves as a null check: a null comparator throws NullPointerException before
        // any work is done.
        comparator.getClass();
        Collection collection = elements;
        if (!(elements instanceof Collection)) {
            Iterator it = elements.iterator();
            ArrayList copied = new ArrayList();
            it.getClass();
            while (it.hasNext()) {
                copied.add(it.next());
            }
            collection = copied;
        }
        Object[] array = collection.toArray();
        CommonUtils2.checkElementsNotNull(array.length, array);
        // Sorting runs after the null check, so the comparator only ever sees checked elements.
        Arrays.sort(array, comparator);
        return fromArray(array.length, array);
    }

    @Override
    public final ImmutableList2 asImmutableList() {
        return this;
    }

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int a, Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int copyInto(int offset, Object[] dst) {
        int size = this.size();
        for (int i = 0; i < size; ++i) {
            dst[offset + i] = this.get(i);
        }
        return offset + size;
    }

    @Override
    public final boolean contains(Object o) {
        return this.indexOf(o) >= 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof List)) {
            return false;
        } else {
            List other = (List) object;
            int size = this.size();
            if (size != other.size()) {
                return false;
            } else if (other instanceof RandomAccess) {
                for (int i = 0; i < size; ++i) {
                    if (!ErrorFactory.equal(this.get(i), other.get(i))) {
                        return false;
                    }
                }

                return true;
            } else {
                Iterator iterator = this.iterator();
                Iterator otherIterator = other.iterator();

                do {
                    // When this list runs out, equality holds only if the other list did too. A
                    // mismatch, or the other list ending first, leaves the loop and returns false.
                    if (!iterator.hasNext()) {
                        return !otherIterator.hasNext();
                    }
                } while (otherIterator.hasNext() && ErrorFactory.equal(iterator.next(), otherIterator.next()));

                return false;
            }
        }
    }

    @Override
    public final AbstractListIterator listIteratorFromStart() {
        return this.listIterator(0);
    }

    @Override
    public final int hashCode() {
        int size = this.size();
        int hash = 1;

        for (int i = 0; i < size; ++i) {
            // The double bitwise negation leaves the value unchanged, so this is the List hash
            // rule of 31·hash plus the element hash, starting from 1.
            hash = ~~(this.get(i).hashCode() + hash * 31);
        }

        return hash;
    }

    @Override
    public final int indexOf(Object o) {
        // A null argument returns -1 without scanning, and lastIndexOf follows the same rule.
        if (o == null) {
            return -1;
        } else {
            int size = this.size();
            for (int i = 0; i < size; ++i) {
                if (o.equals(this.get(i))) {
                    return i;
                }
            }

            return -1;
        }
    }

    @Override
    public Iterator iterator() {
        return this.listIterator(0);
    }

    @Override
    public final ListViewIterator listIterator(int a) {
        // Valid start positions run from 0 to size inclusive. An empty list gets the shared
        // EMPTY_ITERATOR after that check.
        Checks.checkPositionIndex(a, this.size());
        return this.isEmpty() ? EMPTY_ITERATOR : new ListViewIterator(this, a);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o == null) {
            return -1;
        } else {
            for (int i = this.size() - 1; i >= 0; --i) {
                if (o.equals(this.get(i))) {
                    return i;
                }
            }

            return -1;
        }
    }

    @Override
    public ImmutableList2 subList(int fromIndex, int toIndex) {
        Checks.checkPositionIndexes(fromIndex, toIndex, this.size());
        int length = toIndex - fromIndex;
        // The full range returns this list and an empty range returns EMPTY. Only a proper
        // non-empty slice builds an ImmutableSubList: size 5 with (1, 3) gives length 2 from index
        // 1.
        if (length == this.size()) {
            return this;
        }
        if (length == 0) {
            return DefaultValues2.EMPTY;
        }
        return new ImmutableSubList(this, fromIndex, length);
    }

    @Override
    public final Object remove(int a) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int a, Object b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ListIterator listIterator() {
        return this.listIterator(0);
    }
}
