package unnamed;

/**
 * Builds the refused-call errors of the analytics pipeline: each carries the code the page gets
 * back (the outbox, its transport, the payload sanitizer and the client throw what these return).
 * It also answers the mini-game client's sign secret (AuthInfoProvider, the home app's cloud save).
 */
public final class ErrorFactory {
    /** When the update dialog last ran (elapsedRealtime); UpdateDialogCoroutine allows one per ten seconds. */
    public static long lastUpdateTime;

    private ErrorFactory() {
    }

    public static AnalyticsException create(String code) {
        return new AnalyticsException(code);
    }

    public static AnalyticsException newException(String code) {
        return new AnalyticsException(code);
    }

    public static AnalyticsException error(String code) {
        return new AnalyticsException(code);
    }

    /**
     * The client's sign secret for an account's XUA (and the bridge's pending task, when one is
     * given). How the secret is derived is not in the first commit, so none is made up here: the
     * answer is always empty, which its callers treat as no secret (cloud save reports its config
     * unavailable, and signed mini-game calls get no key).
     */
    public static String buildSignSecret(android.content.Context context, String xua, String pendingTask) {
        return "";
    }

    /**
     * The running game info of an instant-game activity, as the other containers give it
     * (IGamePageHost.getRunningGameInfo); null when the activity is not a page host.
     */
    public static GameInfoDelegate gameInfoOf(android.app.Activity activity) {
        return activity instanceof com.taptap.instantgame.capability.dependency.page.IGamePageHost
            ? new GameInfoDelegate(((com.taptap.instantgame.capability.dependency.page.IGamePageHost) activity).getRunningGameInfo())
            : null;
    }

    /** A step of an instant game's start (GameStartListener), written to the container's log. */
    public static void markStage(android.app.Activity activity, String stage) {
        ContainerLog.containerLogger.i("InstantGameActivity", activity.getClass().getName() + "$" + activity.hashCode() + " arrive point: " + stage);
    }

    /** The play's outcome (GameLoadListener), logged as a start step is. */
    public static void recordEvent(android.app.Activity activity, String event) {
        markStage(activity, event);
    }
}
