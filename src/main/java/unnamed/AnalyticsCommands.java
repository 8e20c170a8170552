package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The analytics client that lite.analytics context ops act on (the bridge's, and the crash host's
 * once attached). Context ops name an analytics context by contextKey: "context" opens it,
 * "append" adds an event, "evaluate" and "cachedEvaluation" read remote rules, "snapshot" flushes
 * it and returns its counts.
 */
public final class AnalyticsCommands {
    public static final Set<String> CONTEXT_OPS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("context", "append", "evaluate", "cachedEvaluation", "snapshot")));

    public final AnalyticsClient client;

    public AnalyticsCommands(AnalyticsClient client) {
        this.client = client;
    }

    public static boolean isContextOp(String op) {
        return op != null && CONTEXT_OPS.contains(op);
    }
}
