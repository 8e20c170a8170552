package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * The bridge APM's session: while enabled, the bridge's calls are recorded under the current
 * session id (BridgeUtils.apmSessionId, which the call recorders read).
 */
public final class BridgeApm {
    public static volatile boolean enabled;
    public static volatile String currentSession;
    /** Gives the page the session records (the game's WebView). */
    public static volatile Function0<Object> source;

    private BridgeApm() {
    }

    public static void startSession(BridgeApmConfig config, String sessionId, Function0<Object> pageSource) {
        currentSession = sessionId;
        source = pageSource;
        enabled = config.enabled;
        BridgeUtils.apmSessionId = config.enabled ? sessionId : null;
        AppLog.apmLogger.d("BridgeApm", "APM session started: " + sessionId + ", enabled=" + config.enabled);
    }
}
