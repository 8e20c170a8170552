package unnamed;

/**
 * Holds one GameLaunchManager2 reference. The reference is not checked for null.
 */
public final class ConfigHolder2 {
    public final GameLaunchManager2 config;

    public ConfigHolder2(GameLaunchManager2 config) {
        this.config = config;
    }
}
