package unnamed;

/** The ad media one granted launch runs its ads under, from open until its teardown closes it. */
public final class AdsSession {
    public final AdsConfig config;
    public final int launchIndex;
    public volatile boolean closed;

    public AdsSession(AdsConfig config, int launchIndex) {
        this.config = config;
        this.launchIndex = launchIndex;
    }
}
