/*
 * Immutable record of eleven download-tracking fields with value equality. A mask constructor
 * replaces chosen arguments with null or false, always leaves curDownloadCount null, and then
 * delegates to the full constructor. equals, hashCode and toString each read every field, so a new
 * field has to be added to all three.
 */
package unnamed;

public final class DownloadTrackBaseInfo {
    public final String startEnvType;
    public final Integer miniGamePackageId;
    public final String sessionId;
    public final String pSessionId;
    public final Integer miniGameVersionId;
    public final String gameId;
    public final boolean autoTest;
    public final String miniGameVersion;
    public final String miniGameId;
    public final Boolean isDebug;
    public final Integer curDownloadCount;

    // Each set bit in mask replaces the matching argument with its default value.
    public DownloadTrackBaseInfo(String startEnvType, Integer miniGamePackageId, String sessionId, Integer miniGameVersionId, String pSessionId, String gameId, boolean autoTest, String miniGameVersion, String miniGameId, Boolean isDebug, int mask) {
        // Bits follow argument order: 1 startEnvType, 2 miniGamePackageId, 4 sessionId, 8
        // miniGameVersionId, 0x10 pSessionId, 0x20 gameId, 0x40 autoTest (becomes false), 0x80
        // miniGameVersion, 0x100 miniGameId, 0x200 isDebug, and higher bits are ignored. For
        // example, mask 0x41 nulls startEnvType and forces autoTest to false while keeping the
        // rest.
        this(
                (mask & 1) != 0 ? null : startEnvType,
                (mask & 2) != 0 ? null : miniGamePackageId,
                (mask & 4) != 0 ? null : sessionId,
                (mask & 8) != 0 ? null : miniGameVersionId,
                (mask & 0x10) != 0 ? null : pSessionId,
                (mask & 0x20) != 0 ? null : gameId,
                (mask & 0x40) != 0 ? false : autoTest,
                (mask & 0x80) != 0 ? null : miniGameVersion,
                (mask & 0x100) != 0 ? null : miniGameId,
                (mask & 0x200) != 0 ? null : isDebug,
                null);
    }

    /**
     * Both constructors take eleven arguments and differ only in the last one's type, int versus
     * Integer. A plain int as the last argument selects the mask constructor, because Java prefers
     * an exact primitive match over boxing, so pass an Integer to set curDownloadCount. The fourth
     * argument is miniGameVersionId and the fifth is pSessionId, the reverse of the field order.
     */
    public DownloadTrackBaseInfo(String startEnvType, Integer miniGamePackageId, String sessionId, Integer miniGameVersionId, String pSessionId, String gameId, boolean autoTest, String miniGameVersion, String miniGameId, Boolean isDebug, Integer curDownloadCount) {
        this.startEnvType = startEnvType;
        this.miniGamePackageId = miniGamePackageId;
        this.sessionId = sessionId;
        this.miniGameVersionId = miniGameVersionId;
        this.pSessionId = pSessionId;
        this.gameId = gameId;
        this.autoTest = autoTest;
        this.miniGameVersion = miniGameVersion;
        this.miniGameId = miniGameId;
        this.isDebug = isDebug;
        this.curDownloadCount = curDownloadCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DownloadTrackBaseInfo)) {
            return false;
        } else {
            DownloadTrackBaseInfo info = (DownloadTrackBaseInfo)other;
            // Fields are compared in declaration order through Checks.areEqual, with autoTest
            // compared by value, and the first mismatch returns false.
            if (!Checks.areEqual(this.startEnvType, info.startEnvType)) {
                return false;
            } else if (!Checks.areEqual(this.miniGamePackageId, info.miniGamePackageId)) {
                return false;
            } else if (!Checks.areEqual(this.sessionId, info.sessionId)) {
                return false;
            } else if (!Checks.areEqual(this.miniGameVersionId, info.miniGameVersionId)) {
                return false;
            } else if (!Checks.areEqual(this.pSessionId, info.pSessionId)) {
                return false;
            } else if (!Checks.areEqual(this.gameId, info.gameId)) {
                return false;
            } else if (this.autoTest != info.autoTest) {
                return false;
            } else if (!Checks.areEqual(this.miniGameVersion, info.miniGameVersion)) {
                return false;
            } else if (!Checks.areEqual(this.miniGameId, info.miniGameId)) {
                return false;
            } else if (!Checks.areEqual(this.isDebug, info.isDebug)) {
                return false;
            } else {
                return Checks.areEqual(this.curDownloadCount, info.curDownloadCount);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Each step folds in one field as hash = (hash + fieldHash) * 31, with a null field adding
        // 0, and autoTest is mixed in through CommonUtils.hashWithBoolean. curDownloadCount is
        // added last without the multiply, so an Integer 5 there adds exactly 5 to the running
        // total.
        int hash = (this.startEnvType == null ? 0 : this.startEnvType.hashCode()) * 31;
        hash = (hash + (this.miniGamePackageId == null ? 0 : this.miniGamePackageId.hashCode())) * 31;
        hash = (hash + (this.sessionId == null ? 0 : this.sessionId.hashCode())) * 31;
        hash = (hash + (this.miniGameVersionId == null ? 0 : this.miniGameVersionId.hashCode())) * 31;
        hash = (hash + (this.pSessionId == null ? 0 : this.pSessionId.hashCode())) * 31;
        hash = CommonUtils.hashWithBoolean((hash + (this.gameId == null ? 0 : this.gameId.hashCode())) * 31, 31, this.autoTest);
        hash = (hash + (this.miniGameVersion == null ? 0 : this.miniGameVersion.hashCode())) * 31;
        hash = (hash + (this.miniGameId == null ? 0 : this.miniGameId.hashCode())) * 31;
        hash = (hash + (this.isDebug == null ? 0 : this.isDebug.hashCode())) * 31;
        return hash + (this.curDownloadCount != null ? this.curDownloadCount.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("DownloadTrackBaseInfo(startEnvType=");
        builder.append(this.startEnvType);
        builder.append(", miniGamePackageId=");
        builder.append(this.miniGamePackageId);
        builder.append(", sessionId=");
        builder.append(this.sessionId);
        builder.append(", miniGameVersionId=");
        builder.append(this.miniGameVersionId);
        builder.append(", pSessionId=");
        // appendAll receives the pSessionId value, the gameId label, the gameId value and the
        // autoTest label in that order.
        StringConcat.appendAll(builder, this.pSessionId, ", gameId=", this.gameId, ", autoTest=");
        builder.append(this.autoTest);
        builder.append(", miniGameVersion=");
        builder.append(this.miniGameVersion);
        builder.append(", miniGameId=");
        builder.append(this.miniGameId);
        builder.append(", isDebug=");
        builder.append(this.isDebug);
        builder.append(", curDownloadCount=");
        builder.append(this.curDownloadCount);
        builder.append(")");
        return builder.toString();
    }
}
