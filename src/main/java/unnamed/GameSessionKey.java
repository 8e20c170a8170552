/*
 * Immutable value key pairing a miniapp id with a session id. Both are rejected at construction if
 * null, which lets equals and hashCode use them without null checks. Two keys are equal exactly
 * when both strings are equal, so the type can serve as a map or set key.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class GameSessionKey {

    public final String miniappId;

    public final String sessionId;

    public GameSessionKey(String miniappId, String sessionId) {
        Intrinsics.checkNotNullParameter(miniappId, "miniappId");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        this.miniappId = miniappId;
        this.sessionId = sessionId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GameSessionKey)) {
            return false;
        }
        GameSessionKey gameSessionKey = (GameSessionKey) obj;
        if (!Intrinsics.areEqual(this.miniappId, gameSessionKey.miniappId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sessionId, gameSessionKey.sessionId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination, consistent with equals because both fields feed
        // both; for ids "a" and "b" it gives 97 * 31 + 98 = 3105.
        return (this.miniappId.hashCode() * 31) + this.sessionId.hashCode();
    }

    @Override
    public final String toString() {
        // Passes the label pieces and both ids to MiscUtils.concatFive to build the text.
        return MiscUtils.concatFive("Game(miniappId=", this.miniappId, ", sessionId=", this.sessionId, ")");
    }
}
