/*
 * SortedSet view over an unfiltered sorted set that shows only the elements passing a predicate.
 * Ordering and comparator come from the underlying set. Range views wrap the underlying range
 * views with the same predicate, and first and last search for the nearest matching element.
 */
package unnamed;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;

public final class FilteredSortedSet extends PredicateFilteredSet implements SortedSet {
    public FilteredSortedSet(SortedSet unfiltered, ItemPredicate retainIfTrue) {
        super(unfiltered, retainIfTrue);
    }

    @Override
    public Comparator comparator() {
        return ((SortedSet)this.unfiltered).comparator();
    }

    @Override
    public Object first() {
        Iterator iterator = this.unfiltered.iterator();
        // getClass() acts as a null check, throwing NullPointerException for a null iterator or
        // predicate.
        iterator.getClass();

        ItemPredicate predicate = this.predicate;
        predicate.getClass();

        while (iterator.hasNext()) {
            Object next = iterator.next();
            // The scan runs in ascending order, so the first match is the smallest retained
            // element.
            if (predicate.apply(next)) return next;
        }

        // Reached when no element passes, an empty set included.
        throw new NoSuchElementException();
    }

    @Override
    public SortedSet headSet(Object toElement) {
        // The result stays backed by the underlying range view, so later changes to the set show
        // through.
        return new FilteredSortedSet((Set) ((SortedSet)this.unfiltered).headSet(toElement), this.predicate);
    }

    @Override
    public Object last() {
        SortedSet sortedSet = (SortedSet)this.unfiltered;

        while (true) {
            // Each miss narrows to the headSet below the rejected element; e.g. {1,2,3} with an
            // even-only predicate rejects 3 and then returns 2 from {1,2}. When nothing matches,
            // the set shrinks to empty and last() throws NoSuchElementException.
            Object object = sortedSet.last();
            if (this.predicate.apply(object)) return object;
            sortedSet = sortedSet.headSet(object);
        }
    }

    @Override
    public SortedSet subSet(Object fromElement, Object toElement) {
        return new FilteredSortedSet((Set) ((SortedSet)this.unfiltered).subSet(fromElement, toElement), this.predicate);
    }

    @Override
    public SortedSet tailSet(Object fromElement) {
        return new FilteredSortedSet((Set) ((SortedSet)this.unfiltered).tailSet(fromElement), this.predicate);
    }

    /**
     * Takes a plain Set so the range views, cast to Set, can be wrapped; the SortedSet methods
     * cast unfiltered back.
     */
    public FilteredSortedSet(Set unfiltered, ItemPredicate retainIfTrue) {
        super(unfiltered, retainIfTrue);
    }
}
