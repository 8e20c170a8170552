/*
 * Value type describing a quick game by its type, engine type and launch parameters. Equality,
 * hashing and the string form use all three fields. Only gameType must be non-null; the other two
 * may be null and are compared null-safely.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class QuickGameType {
    public final String gameType;
    public final String launchParams;
    public final String sceEngineType;

    public QuickGameType(String gameType, String sceEngineType, String launchParams) {
        // A null gameType throws here, which lets hashCode call gameType.hashCode() without a null
        // check.
        Intrinsics.checkNotNullParameter(gameType, "gameType");
        this.gameType = gameType;
        this.sceEngineType = sceEngineType;
        this.launchParams = launchParams;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QuickGameType)) {
            return false;
        }
        QuickGameType quickGameType = (QuickGameType) other;
        if (!Intrinsics.areEqual(this.gameType, quickGameType.gameType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sceEngineType, quickGameType.sceEngineType)) {
            return false;
        }
        return Intrinsics.areEqual(this.launchParams, quickGameType.launchParams);
    }

    @Override
    public final int hashCode() {
        // Fields are combined with the multiplier 31, and a null field adds 0; with both optional
        // fields null, the hash is gameType.hashCode() * 961.
        int iHashCode = this.gameType.hashCode() * 31;
        String str = this.sceEngineType;
        int iHashCode2 = (iHashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.launchParams;
        return iHashCode2 + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("QuickGameType(gameType=").append(this.gameType).append(", sceEngineType=").append(this.sceEngineType).append(", launchParams=").append(this.launchParams).append(')');
        return sb.toString();
    }
}
