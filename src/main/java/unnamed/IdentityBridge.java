package unnamed;

/**
 * Where the heartbeat takes the identity its snapshots carry: the analytics client's current
 * context (consent, ids, acceptance), which HostBridge3.getIdentity turns into an IdentityCheck.
 */
public final class IdentityBridge {
    public final SessionSource provider;

    public IdentityBridge(AnalyticsClient client) {
        this.provider = client::buildContext;
    }

    public interface SessionSource {
        SessionInfo loadSession() throws AnalyticsException;
    }
}
