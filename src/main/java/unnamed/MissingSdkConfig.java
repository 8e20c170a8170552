package unnamed;

/** No game SDK config could be found for a launch: it fails as not_configured. */
public final class MissingSdkConfig {
    public static final MissingSdkConfig INSTANCE = new MissingSdkConfig();

    private MissingSdkConfig() {
    }
}
