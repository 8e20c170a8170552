/*
 * Comparator that orders by the first field comparator and uses the second only to break ties;
 * equality, hash and text come from that two-element array.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public final class CompoundOrdering extends SortableComparator implements Serializable {
    public final Comparator[] comparators;

    public CompoundOrdering(FieldComparator first, FieldComparator second) {
        super(0);
        Comparator[] all = new Comparator[]{first, second};
        this.comparators = all;
    }

    @Override
    public final int compare(Object left, Object right) {
        int index = 0;

        // Example: if the first returns 0 and the second returns -1, the result is -1; 0 comes
        // back only when both tie.
        for(Comparator[] all = this.comparators; index < all.length; ++index) {
            int result = all[index].compare(left, right);
            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof CompoundOrdering) {
            CompoundOrdering that = (CompoundOrdering)other;
            // Order matters: the same two comparators in swapped order are not equal.
            return Arrays.equals(this.comparators, that.comparators);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.comparators);
    }

    @Override
    public final String toString() {
        // Prints as Ordering.compound([x, y]), using Arrays.toString of the array.
        StringBuilder builder = new StringBuilder("Ordering.compound(");
        return StringBuilderUtils.appendAndBuild(builder, Arrays.toString(this.comparators), ")");
    }
}
