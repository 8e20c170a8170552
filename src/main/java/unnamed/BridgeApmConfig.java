package unnamed;

/** Settings of one bridge APM session: whether the bridge's calls are recorded. */
public final class BridgeApmConfig {
    public final boolean enabled;

    public BridgeApmConfig() {
        this(true);
    }

    public BridgeApmConfig(boolean enabled) {
        this.enabled = enabled;
    }
}
