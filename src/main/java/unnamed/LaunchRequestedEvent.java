/*
 * Immutable value object implementing ContainerEvent that carries eight launch parameters. The
 * constructor rejects null for the four string arguments, while allowanceDeadlineMonoMs may be
 * null. equals, hashCode and toString cover all eight fields. hashCode and toString also add a
 * fixed launch timeout of 120000 ms that is not stored in any field.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

// Event describing a requested game launch together with its launch parameters.
public final class LaunchRequestedEvent implements ContainerEvent {

    public final String contentGameId;

    public final boolean containerAlive;

    public final long nowMonoMs;

    public final String resumeFingerprint;

    public final String runtimeAppId;

    public final RuntimeFamily runtimeFamily;

    public final String identityKey;

    /**
     * Nullable. equals compares it with the null-aware Intrinsics.areEqual, and hashCode counts
     * null as 0.
     */
    public final Long allowanceDeadlineMonoMs;

    public LaunchRequestedEvent(final long nowMonoMs, final String contentGameId, final String runtimeAppId, final RuntimeFamily runtimeFamily, final String identityKey, final String resumeFingerprint, final Long allowanceDeadlineMonoMs, final boolean containerAlive) {
        // runtimeFamily is not checked here, although hashCode later calls
        // runtimeFamily.hashCode() directly.
        Intrinsics.checkNotNullParameter(contentGameId, "contentGameId");
        Intrinsics.checkNotNullParameter(runtimeAppId, "runtimeAppId");
        Intrinsics.checkNotNullParameter(identityKey, "identityKey");
        Intrinsics.checkNotNullParameter(resumeFingerprint, "resumeFingerprint");
        this.nowMonoMs = nowMonoMs;
        this.contentGameId = contentGameId;
        this.runtimeAppId = runtimeAppId;
        this.runtimeFamily = runtimeFamily;
        this.identityKey = identityKey;
        this.resumeFingerprint = resumeFingerprint;
        this.allowanceDeadlineMonoMs = allowanceDeadlineMonoMs;
        this.containerAlive = containerAlive;
    }

    @Override
    public final boolean equals(final Object thisObj) {
        if (this == thisObj) {
            return true;
        }
        if (thisObj instanceof LaunchRequestedEvent) {
            final LaunchRequestedEvent that = (LaunchRequestedEvent) thisObj;
            // runtimeFamily is compared by identity (==), and the other object fields use
            // Intrinsics.areEqual. Two events are equal only if all eight fields match, including
            // the timestamp, so the same launch sent at two different times gives two unequal
            // events.
            if (this.nowMonoMs == that.nowMonoMs && Intrinsics.areEqual(this.contentGameId, that.contentGameId) && Intrinsics.areEqual(this.runtimeAppId, that.runtimeAppId) && this.runtimeFamily == that.runtimeFamily && Intrinsics.areEqual(this.identityKey, that.identityKey) && Intrinsics.areEqual(this.resumeFingerprint, that.resumeFingerprint) && Intrinsics.areEqual(this.allowanceDeadlineMonoMs, that.allowanceDeadlineMonoMs) && this.containerAlive == that.containerAlive) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in turn with multiplier 31, in declaration order of the constructor
        // parameters. Changing this order changes every hash value but not equality.
        int result = Long.hashCode(this.nowMonoMs) * 31;
        result = MiscUtils.hashMix(this.contentGameId, result, 31);
        result = MiscUtils.hashMix(this.runtimeAppId, result, 31);
        result = (this.runtimeFamily.hashCode() + result) * 31;
        result = MiscUtils.hashMix(this.identityKey, result, 31);
        result = MiscUtils.hashMix(this.resumeFingerprint, result, 31);
        final Long deadline = this.allowanceDeadlineMonoMs;
        // A null deadline adds 0, so a null deadline and an explicit 0L deadline can give the same
        // hash while equals still separates them.
        result = CommonUtils.hashWithBoolean((result + (deadline == null ? 0 : deadline.hashCode())) * 31, 31, this.containerAlive);
        // Long.hashCode(120000L) is 120000, because the upper 32 bits are zero. Every hash is
        // shifted by the same constant, so it does not change which events collide.
        return Long.hashCode(120000L) + result;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("LaunchRequested(nowMonoMs=");
        sb.append(this.nowMonoMs);
        sb.append(", contentGameId=");
        sb.append(this.contentGameId);
        sb.append(", runtimeAppId=");
        sb.append(this.runtimeAppId);
        sb.append(", runtimeFamily=");
        sb.append(this.runtimeFamily);
        sb.append(", identityKey=");
        sb.append(this.identityKey);
        sb.append(", resumeFingerprint=");
        sb.append(this.resumeFingerprint);
        sb.append(", allowanceDeadlineMonoMs=");
        sb.append(this.allowanceDeadlineMonoMs);
        sb.append(", containerAlive=");
        sb.append(this.containerAlive);
        // The timeout is printed as a literal, so it must be kept in step with the 120000L used in
        // hashCode.
        sb.append(", launchTimeoutMs=120000)");
        return sb.toString();
    }
}
