/*
 * Holds an immutable key made of a non-empty string, two non-null media formats and a start/end
 * range pair, with value-based equals and hashCode over all five fields so equal keys can be used
 * interchangeably in hashed collections.
 */
package unnamed;

import android.text.TextUtils;

import androidx.media3.common.Format;

import java.util.Objects;

public final class ResourceKey {

    public final String key;
    public final Format first;
    public final Format second;
    public final int rangeStart;
    public final int rangeEnd;

    public ResourceKey(String key, Format first, Format second, int rangeStart, int rangeEnd) {
        // At most one of rangeStart and rangeEnd may be non-zero, so (0, 5) and (3, 0) pass but
        // (3, 5) throws.
        Checks.checkArgument(rangeStart == 0 || rangeEnd == 0);
        Checks.checkArgument(!TextUtils.isEmpty(key));
        this.key = key;
        this.first = Objects.requireNonNull(first);
        this.second = Objects.requireNonNull(second);
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && ResourceKey.class == obj.getClass()) {
            ResourceKey other = (ResourceKey)obj;
            return this.rangeStart == other.rangeStart && this.rangeEnd == other.rangeEnd && this.key.equals(other.key) && this.first.equals(other.first) && this.second.equals(other.second);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // 527 is 17 * 31, the usual seed; for rangeStart 0 and rangeEnd 2 this gives (527 * 31 +
        // 2) * 31 = 506,513 before the key and formats are mixed in.
        int result = ((527 + this.rangeStart) * 31 + this.rangeEnd) * 31;
        int keyHash = MiscUtils.hashMix(this.key, result, 31);
        int combined = (this.first.hashCode() + keyHash) * 31;
        return this.second.hashCode() + combined;
    }
}
