package unnamed;

/**
 * The analytics target as the host's telemetry calls read it (AppHost.getConfig): the analytics
 * origin (null when the configuration names none) and the configuration's key. A transport built
 * for one target refuses to send once the host's target changed.
 */
public final class AnalyticsTarget {
    public final String endpoint;
    public final String configKey;

    public AnalyticsTarget(String endpoint, String configKey) {
        this.endpoint = endpoint;
        this.configKey = configKey;
    }
}
