package unnamed;

/**
 * Holds one GameLaunchManager2 reference. The reference is not checked for null.
 */
public final class LaunchManagerTrimListener {
    public final GameLaunchManager2 config;

    public LaunchManagerTrimListener(GameLaunchManager2 config) {
        this.config = config;
    }
}
