/*
 * Wraps a SparseBooleanArray so that equality and hash code both come from the wrapped array and
 * stay consistent; flags must be non-null or equals and hashCode throw.
 */
package unnamed;

import android.util.SparseBooleanArray;

public final class SparseBoolArrayHolder {
    public final SparseBooleanArray flags;

    public SparseBoolArrayHolder(SparseBooleanArray sparseBooleanArray) {
        this.flags = sparseBooleanArray;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SparseBoolArrayHolder)) {
            return false;
        }
        return this.flags.equals(((SparseBoolArrayHolder) obj).flags);
    }

    public final int hashCode() {
        return this.flags.hashCode();
    }
}
