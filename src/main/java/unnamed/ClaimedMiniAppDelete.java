/*
 * Immutable value holding a target id, a user id field named as an MD5 and an epoch snapshot, with
 * equality, hashing and text form over all three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ClaimedMiniAppDelete {
    public final long epochSnapshot;
    public final String targetId;
    public final String userIdMd5;

    public ClaimedMiniAppDelete(String targetId, String userIdMd5, long epochSnapshot) {
        this.targetId = targetId;
        this.userIdMd5 = userIdMd5;
        this.epochSnapshot = epochSnapshot;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClaimedMiniAppDelete)) {
            return false;
        }
        ClaimedMiniAppDelete claimedMiniAppDelete = (ClaimedMiniAppDelete) obj;
        // Intrinsics.areEqual compares with null handling, so two instances whose ids are both
        // null still count as equal here.
        if (!Intrinsics.areEqual(this.targetId, claimedMiniAppDelete.targetId) || !Intrinsics.areEqual(this.userIdMd5, claimedMiniAppDelete.userIdMd5)) {
            return false;
        }
        return this.epochSnapshot == claimedMiniAppDelete.epochSnapshot;
    }

    @Override
    public final int hashCode() {
        // targetId.hashCode() is called directly, so hashCode needs a non-null targetId even
        // though equals accepts null ids.
        int hash = MiscUtils.hashMix(this.userIdMd5, this.targetId.hashCode() * 31, 31);
        return Long.hashCode(this.epochSnapshot) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder t = MiscUtils.newBuilderFive("ClaimedMiniAppDelete(targetId=", this.targetId, ", userIdMd5=", this.userIdMd5, ", epochSnapshot=");
        return CommonUtils.appendLongAndSuffix(this.epochSnapshot, ")", t);
    }
}
