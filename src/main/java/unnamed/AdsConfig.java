package unnamed;

/**
 * The ad media a launch's ads run under (NshAdsManager.buildAdConfig hands it to the ads SDK): the
 * media id, name and key and the client id. DEFAULT names no media: a launch whose grant carries
 * none has no ad media of its own.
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
