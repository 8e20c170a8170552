package unnamed;

/**
 * The runtime side of an admitted launch, as LaunchJsonParser.parseLaunchInfo checks it from the
 * launch dossier: the session and game, the package type the admission named (webglhost, h5_game
 * or dradabex), the game's name and icon, and what each type needs to start (the engine and the
 * package for webglhost, the index page for h5_game, the version and spark launch data for
 * dradabex), with the allowed domains, the ads policy and the screen orientation.
 */
public final class LaunchInfo {
    public final String sessionId;
    public final String miniappId;
    public final String packageType;
    public final String appName;
    public final String iconUrl;
    public final String engineRuntime;
    public final String engineVersion;
    public final Long versionId;
    public final Integer packageId;
    public final String packageUrl;
    public final String packageMd5;
    public final Long packageSize;
    public final Long packageExpiresAt;
    public final DomainConfig domains;
    public final String indexUrl;
    public final SparkMiniAppInfo miniAppInfo;
    public final SparkLaunchData launchData;
    public final ResourcePool adsPolicy;
    public final String deviceOrientation;

    public LaunchInfo(String sessionId, String miniappId, String packageType, String appName, String iconUrl,
            String engineRuntime, String engineVersion, Long versionId, Integer packageId, String packageUrl,
            String packageMd5, Long packageSize, Long packageExpiresAt, DomainConfig domains, String indexUrl,
            SparkMiniAppInfo miniAppInfo, SparkLaunchData launchData, ResourcePool adsPolicy,
            String deviceOrientation) {
        this.sessionId = sessionId;
        this.miniappId = miniappId;
        this.packageType = packageType;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.engineRuntime = engineRuntime;
        this.engineVersion = engineVersion;
        this.versionId = versionId;
        this.packageId = packageId;
        this.packageUrl = packageUrl;
        this.packageMd5 = packageMd5;
        this.packageSize = packageSize;
        this.packageExpiresAt = packageExpiresAt;
        this.domains = domains;
        this.indexUrl = indexUrl;
        this.miniAppInfo = miniAppInfo;
        this.launchData = launchData;
        this.adsPolicy = adsPolicy;
        this.deviceOrientation = deviceOrientation;
    }
}
