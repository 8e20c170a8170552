package unnamed;

/**
 * Holds one HomeLaunchManager reference. The reference is not checked for null.
 */
public final class LaunchManagerTrimListener {
    public final HomeLaunchManager config;

    public LaunchManagerTrimListener(HomeLaunchManager config) {
        this.config = config;
    }
}
