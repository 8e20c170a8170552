package unnamed;

/**
 * The SDK bridge modules a launched game calls. ensureInitialized checks, once, that the bridge's
 * instance class can be loaded, so a build without it fails the launch as sdk_unavailable instead
 * of failing inside the game. tokenOf makes the ads token of a key (an ads key or a session id).
 */
public final class BridgeModules {
    private static volatile boolean initialized;

    private BridgeModules() {
    }

    public static synchronized void ensureInitialized() throws ClassNotFoundException {
        if (initialized) {
            return;
        }
        Class.forName("com.zaldetia.sdkbridge.TapOpenSDKInstance", true, BridgeModules.class.getClassLoader());
        initialized = true;
    }

    public static String tokenOf(String key) {
        return key == null ? "" : key.trim();
    }
}
