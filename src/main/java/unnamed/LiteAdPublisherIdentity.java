/*
 * Value object for a publisher identity made of a user id, an install id and a personalization
 * flag, with equality, hashing and a readable toString over all three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class LiteAdPublisherIdentity {
    /**
     * Shared default instance with both ids as empty strings and personalization off.
     */
    public static final LiteAdPublisherIdentity EMPTY = new LiteAdPublisherIdentity("", "", false);
    public final String userId;
    public final String installId;
    public final boolean personalized;

    public LiteAdPublisherIdentity(String userId, String installId, boolean personalized) {
        this.userId = userId;
        this.installId = installId;
        this.personalized = personalized;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiteAdPublisherIdentity)) {
            return false;
        }
        LiteAdPublisherIdentity liteAdPublisherIdentity = (LiteAdPublisherIdentity) obj;
        // Ids are compared with Intrinsics.areEqual, which accepts null on either side.
        if (!Intrinsics.areEqual(this.userId, liteAdPublisherIdentity.userId) || !Intrinsics.areEqual(this.installId, liteAdPublisherIdentity.installId) || this.personalized != liteAdPublisherIdentity.personalized) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Seeds with userId's hash times 31, so userId must be non-null here even though equals
        // tolerates null, then adds MiscUtils.hashMix of installId and the personalized flag's
        // hash.
        return Boolean.hashCode(this.personalized) + MiscUtils.hashMix(this.installId, this.userId.hashCode() * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("LiteAdPublisherIdentity(userId=");
        sb.append(this.userId);
        sb.append(", installId=");
        sb.append(this.installId);
        sb.append(", personalized=");
        sb.append(this.personalized);
        sb.append(")");
        return sb.toString();
    }
}
