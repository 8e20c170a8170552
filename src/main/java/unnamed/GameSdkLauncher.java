package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The game SDK as the home app installs it: the home page's bridge that the launch installed
 * (RuntimeHelpers.installBridge), read by the launcher's user-info getter, and the net kit's
 * package header.
 */
public final class GameSdkLauncher {
    public static final GameSdkLauncher INSTANCE = new GameSdkLauncher();
    public static final AtomicReference<NativeBridge> bridgeRef = new AtomicReference<>(null);
    /**
     * The name of the header that carries the package name. The first commit does not give it, so
     * none is made up: it stays null and HeaderInterceptor leaves that header off.
     */
    public static String headerKey;

    private GameSdkLauncher() {
    }
}
