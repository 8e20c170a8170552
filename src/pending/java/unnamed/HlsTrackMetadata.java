/*
 * Value object holding a name, a group id and a read-only copy of a variants list. Equality and
 * hashing cover all three fields, and either string may be null.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HlsTrackMetadata implements SpliceMarker {
    public final String name;
    public final String groupId;
    public final List variants;


    public HlsTrackMetadata(String name, String groupId, List list) {
        this.name = name;
        this.groupId = groupId;
        // Copying before wrapping means later changes to the caller's list are not seen here; a
        // null list throws.
        this.variants = Collections.unmodifiableList(new ArrayList(list));
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || HlsTrackMetadata.class != obj.getClass()) {
            return false;
        }
        HlsTrackMetadata hlsTrackMetadata = (HlsTrackMetadata) obj;
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(this.name, hlsTrackMetadata.name) && TextUtils.equals(this.groupId, hlsTrackMetadata.groupId) && this.variants.equals(hlsTrackMetadata.variants);
    }

    public final int hashCode() {
        String name = this.name;
        // Null strings count as 0 in the 31-based hash, matching the null-tolerant equals.
        int hashCode = (name != null ? name.hashCode() : 0) * 31;
        String groupId = this.groupId;
        return this.variants.hashCode() + ((hashCode + (groupId != null ? groupId.hashCode() : 0)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("HlsTrackMetadataEntry");
        String name = this.name;
        // With a null name only the prefix is returned, so groupId appears only when name is set.
        return sb.append(name != null ? Formatter2.appendAndBuild(MiscUtils.newBuilderTriple(" [", name, ", "), this.groupId, "]") : "").toString();
    }
}
