package unnamed;

/**
 * The bridge's analytics client as the host transport holds it (AppHost.analyticsListener).
 */
public final class AnalyticsListener {
    public final AnalyticsClient client;

    public AnalyticsListener(AnalyticsClient client) {
        this.client = client;
    }
}
