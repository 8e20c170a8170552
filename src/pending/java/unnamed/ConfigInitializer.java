package unnamed;

/**
 * Runs once, when this class is first initialized, in the order shown.
 */
public final class ConfigInitializer {

    static {
        WindowInsetsHelper2.initialize();
        // Reading the field makes sure its class is initialized first.
        Provider provider = Providers.DEFAULT;
        WindowInsetsHelper2.createDiscoveryBuilder(ConfigDefaults.DEFAULT).build();
    }
}
