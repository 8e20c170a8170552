/*
 * A DirectoryState that records why a directory is unavailable. Equality is by value: two
 * instances are equal when their reason strings are equal, compared with Intrinsics.areEqual.
 * hashCode uses the same string, and toString prints Unavailable(reason=...).
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Unavailable implements DirectoryState {
    public final String reason;

    public Unavailable(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Unavailable)) {
            return false;
        }
        Unavailable unavailable = (Unavailable) obj;
        return Intrinsics.areEqual(this.reason, unavailable.reason);
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return MiscUtils.concatThree("Unavailable(reason=", this.reason, ")");
    }
}
