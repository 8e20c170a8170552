package unnamed;

/** The game SDK's config a launch found: the one ConfigConstants.start installs. */
public final class ResolvedSdkConfig {
    private final PackageInfoHolder config;

    public ResolvedSdkConfig(PackageInfoHolder config) {
        this.config = config;
    }

    public PackageInfoHolder config() {
        return config;
    }
}
