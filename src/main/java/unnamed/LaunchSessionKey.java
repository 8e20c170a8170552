/*
 * An immutable launch-and-session pair used to pick out the events of one launch. Equality and
 * hashing use both strings, and toString labels the pair as a Target.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class LaunchSessionKey {
    public final String launchId;
    public final String sessionId;

    public LaunchSessionKey(String launchId2, String sessionId2) {
        this.launchId = launchId2;
        this.sessionId = sessionId2;
    }

    /**
     * Both ids must be non-empty, so a key with an empty launchId or sessionId never matches, even
     * an event carrying the same empty strings.
     */
    public final boolean matches(LaunchEvent command) {
        LaunchKey other = command.base;
        if (this.launchId.length() > 0 && this.sessionId.length() > 0 && Intrinsics.areEqual(other.launchId, this.launchId) && Intrinsics.areEqual(other.sessionId, this.sessionId)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LaunchSessionKey)) {
            return false;
        }
        LaunchSessionKey other = (LaunchSessionKey) o;
        if (!Intrinsics.areEqual(this.launchId, other.launchId)) {
            return false;
        }
        return Intrinsics.areEqual(this.sessionId, other.sessionId);
    }

    @Override
    public final int hashCode() {
        // Both fields feed the hash, which keeps it consistent with equals, and a null field makes
        // hashCode throw.
        return this.sessionId.hashCode() + this.launchId.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Target(launchId=" + this.launchId + ", sessionId=" + this.sessionId + ")";
    }
}
