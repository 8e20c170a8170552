/*
 * Records an app id and an optional launch token together with the uptime at creation, with value
 * equality over all three.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.SystemClock;
import kotlin.jvm.internal.Intrinsics;

public final class PendingLaunch {
    public final String appId;
    public final String launchToken;
    public final long activeTime;

    public PendingLaunch(String appId, String launchToken) {
        // uptimeMillis excludes deep sleep and restarts at boot, so activeTime is only comparable
        // with other uptime readings from the same boot.
        long uptimeMillis = SystemClock.uptimeMillis();
        this.appId = appId;
        this.launchToken = launchToken;
        this.activeTime = uptimeMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingLaunch)) {
            return false;
        }
        PendingLaunch pendingLaunch = (PendingLaunch) obj;
        // Because activeTime is part of equality, two records with the same app and token created
        // a millisecond apart are unequal.
        return Intrinsics.areEqual(this.appId, pendingLaunch.appId) && Intrinsics.areEqual(this.launchToken, pendingLaunch.launchToken) && this.activeTime == pendingLaunch.activeTime;
    }

    @Override
    public final int hashCode() {
        int tokenHash;
        // appId must be non-null here, while a null launchToken hashes as 0.
        int appIdHash = (this.appId.hashCode() + 0) * 31;
        String token = this.launchToken;
        if (token == null) {
            tokenHash = 0;
        } else {
            tokenHash = token.hashCode();
        }
        return Long.hashCode(this.activeTime) + ((appIdHash + tokenHash) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder newBuilderFive = MiscUtils.newBuilderFive("RejectedPending(appId=", this.appId, ", launchToken=", this.launchToken, ", activeTime=");
        return CommonUtils.appendLongAndSuffix(this.activeTime, ")", newBuilderFive);
    }
}
