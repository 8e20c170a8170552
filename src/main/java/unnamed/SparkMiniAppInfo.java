package unnamed;

/** The version of a dradabex game as its launch dossier gives it: the mini-app type and version id. */
public final class SparkMiniAppInfo {
    public final int typeCode;
    public final long versionId;

    public SparkMiniAppInfo(int typeCode, long versionId) {
        this.typeCode = typeCode;
        this.versionId = versionId;
    }
}
