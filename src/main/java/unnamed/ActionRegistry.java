package unnamed;

/**
 * The lite.analytics ops that NativeBridge.handleRequest takes: the policy ops and the context
 * ops of AnalyticsCommands. The perf ops are answered by the dispatcher before it asks here.
 */
public final class ActionRegistry {
    private ActionRegistry() {
    }

    public static boolean isKnownAction(String action) {
        return "applyRemoteConfig".equals(action) || "policyScope".equals(action)
                || "applyBootstrapPolicy".equals(action) || AnalyticsCommands.isContextOp(action);
    }
}
