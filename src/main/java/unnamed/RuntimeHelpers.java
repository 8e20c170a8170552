package unnamed;

/** Installs the home page's bridge for the game SDK (ConfigConstants.start). */
public final class RuntimeHelpers {
    private RuntimeHelpers() {
    }

    public static void installBridge(NativeBridge bridge) {
        GameSdkLauncher.bridgeRef.set(bridge);
    }
}
