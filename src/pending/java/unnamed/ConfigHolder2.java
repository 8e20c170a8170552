package unnamed;

/**
 * Holds one GameLaunchManager reference. The reference is not checked for null.
 */
public final class ConfigHolder2 {
    public final GameLaunchManager config;

    public ConfigHolder2(GameLaunchManager config) {
        this.config = config;
    }
}
