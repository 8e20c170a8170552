/*
 * A base comparator whose reverse wraps this comparator in ReverseOrdering.
 */
package unnamed;

import java.util.Comparator;

public abstract class SortableComparator implements Comparator {
    public SortableComparator() {
    }

    public SortableComparator reverse() {
        return new ReverseOrdering(this);
    }

    /**
     * The int argument is ignored, so this builds the same object as the no-argument constructor.
     */
    public SortableComparator(int i) {
    }
}
