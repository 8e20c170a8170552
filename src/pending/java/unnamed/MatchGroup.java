/*
 * A value that pairs a matched string with its IntRange3 range. equals compares both fields and
 * accepts nulls; toString prints both.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class MatchGroup {
    public final String value;
    public final IntRange3 range;

    public MatchGroup(String value, IntRange3 intRange) {
        this.value = value;
        this.range = intRange;
    }

    public final String getValue() {
        return this.value;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof MatchGroup)) {
                return false;
            }
            MatchGroup matchGroup = (MatchGroup) obj;
            if (!Intrinsics.areEqual(this.value, matchGroup.value)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.range, matchGroup.range)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Both fields are dereferenced here, so hashing needs a non-null value and range. The
        // result is range's hash plus 31 times value's hash.
        return this.range.hashCode() + (this.value.hashCode() * 31);
    }

    public final String toString() {
        return "MatchGroup(value=" + this.value + ", range=" + this.range + ")";
    }
}
