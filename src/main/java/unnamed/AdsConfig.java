package unnamed;

/**
 * The ad media a launch runs its ads under: the ad SDK's media id, name and key and the client id
 * (NshAdsManager.buildAdConfig turns it into the SDK's DirichletAdConfig). DEFAULT names no media,
 * so the SDK refuses to initialize with it.
 */
public final class AdsConfig {
    public static final AdsConfig DEFAULT = new AdsConfig(0L, "", "", "");

    public final long mediaId;
    public final String mediaName;
    public final String mediaKey;
    public final String clientId;

    public AdsConfig(long mediaId, String mediaName, String mediaKey, String clientId) {
        this.mediaId = mediaId;
        this.mediaName = mediaName;
        this.mediaKey = mediaKey;
        this.clientId = clientId;
    }
}
