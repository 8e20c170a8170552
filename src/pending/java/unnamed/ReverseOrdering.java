/*
 * Orders values in the opposite direction of a wrapped comparator by swapping the operands of each
 * comparison.
 */
package unnamed;

import java.io.Serializable;

public final class ReverseOrdering extends SortableComparator implements Serializable {
    public final SortableComparator forward;

    public ReverseOrdering(SortableComparator forward) {
        super(0);
        this.forward = forward;
    }

    @Override
    public final SortableComparator reverse() {
        // Reversing a reversed ordering returns the original comparator instead of wrapping it
        // again.
        return this.forward;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        // Swapping the operands inverts the sign of the wrapped result without negating it, so
        // Integer.MIN_VALUE cannot overflow.
        return this.forward.compare(rhs, lhs);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ReverseOrdering)) {
            return false;
        }
        ReverseOrdering reverseOrdering = (ReverseOrdering) object;
        return this.forward.equals(reverseOrdering.forward);
    }

    @Override
    public final int hashCode() {
        // Negated so the hash differs from the wrapped comparator's own hash, except when that
        // hash is 0.
        return this.forward.hashCode() * -1;
    }

    @Override
    public final String toString() {
        return this.forward + ".reverse()";
    }
}
