package unnamed;

/** Where a launch came from, as the download report tells it (LaunchArgs.getTrackParams). */
public final class LaunchTrackParams {
    public final String source;
    public final String subSource;
    public final boolean cacheFlag;
    public final Boolean preloadFlag;

    public LaunchTrackParams(String source, String subSource, boolean cacheFlag, Boolean preloadFlag) {
        this.source = source;
        this.subSource = subSource;
        this.cacheFlag = cacheFlag;
        this.preloadFlag = preloadFlag;
    }
}
