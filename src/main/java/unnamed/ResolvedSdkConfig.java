package unnamed;

/** The SDK bridge's config a launch found: the one TapOpenSDKEnvironment.init is handed. */
public final class ResolvedSdkConfig {
    private final SdkConfig config;

    public ResolvedSdkConfig(SdkConfig config) {
        this.config = config;
    }

    public SdkConfig config() {
        return config;
    }
}
