package unnamed;

/**
 * Runs once, when this class is first initialized, in the order shown.
 */
public final class ConfigInitializer {

    static {
        WindowInsetsApi30.initialize();
        // Reading the field makes sure its class is initialized first.
        Provider provider = Providers.DEFAULT;
        WindowInsetsApi30.createDiscoveryBuilder(ConfigDefaults.DEFAULT).build();
    }
}
