/*
 * Value object pairing a key set with an optional extra; equality and hash depend on both fields.
 * `EMPTY` holds no keys and no extra.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class FrozenKeySet {
    public static final FrozenKeySet EMPTY = new FrozenKeySet(ResourceUtils4.toSet(new ArrayList()), null);
    public final Set keys;
    public final ResourceUtils2 extra;

    public FrozenKeySet(Set keys, ResourceUtils2 extra) {
        this.keys = keys;
        this.extra = extra;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof FrozenKeySet) {
            FrozenKeySet frozenKeySet = (FrozenKeySet) obj;
            // Null-aware comparisons, so two instances whose extra is null and whose key sets are
            // equal compare equal.
            if (Intrinsics.areEqual(frozenKeySet.keys, this.keys) && Intrinsics.areEqual(frozenKeySet.extra, this.extra)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: an empty key set hashes to 0, giving (0 + 1517) * 41 = 62197, plus 0 for a null
        // extra; larger values wrap on int overflow.
        int iHashCode = (this.keys.hashCode() + 1517) * 41;
        ResourceUtils2 resourceUtils2 = this.extra;
        return iHashCode + (resourceUtils2 != null ? resourceUtils2.hashCode() : 0);
    }
}
