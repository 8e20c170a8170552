/*
 * Immutable value describing a launch code report: an int code, a timestamp, an optional cost and
 * a missingBegin flag, with field-by-field equals, hashCode and toString.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class DradaBexLaunchCodeReport {
    public final int code;
    public final long timestamp;
    /**
     * Nullable; a null cost equals only another null cost and adds 0 to the hash.
     */
    public final Long cost;
    public final boolean missingBegin;

    public DradaBexLaunchCodeReport(int code, long timestamp, Long cost, boolean missingBegin) {
        this.code = code;
        this.timestamp = timestamp;
        this.cost = cost;
        this.missingBegin = missingBegin;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DradaBexLaunchCodeReport)) {
            return false;
        } else {
            DradaBexLaunchCodeReport that = (DradaBexLaunchCodeReport) other;
            if (this.code != that.code) {
                return false;
            } else if (this.timestamp != that.timestamp) {
                return false;
            } else {
                // Intrinsics.areEqual compares the boxed costs null-safely, so two null costs
                // count as equal; missingBegin is compared only after cost matches.
                return !Intrinsics.areEqual(this.cost, that.cost) ? false : this.missingBegin == that.missingBegin;
            }
        }
    }

    /**
     * Folds the fields in the order code, timestamp, cost, missingBegin with a multiplier of 31;
     * the cost step adds 0 when cost is null.
     */
    public final int hashCode() {
        int result = this.code;
        // Integer.hashCode returns the int unchanged, so this step yields code * 31.
        result = Integer.hashCode(result) * 31;
        result = StringBuilders.hashLong(result, 31, this.timestamp);
        Long cost = this.cost;
        int costHash;
        if (cost == null) {
            costHash = 0;
        } else {
            costHash = cost.hashCode();
        }

        costHash = (result + costHash) * 31;
        return costHash + Boolean.hashCode(this.missingBegin);
    }

    /**
     * Example output: "DradaBexLaunchCodeReport(code=3, timestamp=1000, cost=null,
     * missingBegin=false)".
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder("DradaBexLaunchCodeReport(code=");
        builder.append(this.code);
        builder.append(", timestamp=");
        builder.append(this.timestamp);
        builder.append(", cost=");
        builder.append(this.cost);
        builder.append(", missingBegin=");
        builder.append(this.missingBegin);
        builder.append(")");
        return builder.toString();
    }
}
