/*
 * Builds a fresh session context from the outbox, activates it, and returns the activation JSON
 * only when a string pulled from that context matches the expected value; otherwise it throws a
 * stale-context error.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.function.Function;

import org.json.JSONObject;

public final class ContextValidatedCall implements Callable {
    public final EventOutbox source;
    public final Function contextExtractor;
    public final String expectedContext;

    public ContextValidatedCall(EventOutbox outbox, BoundFunction contextExtractor, String expectedContext) {
        this.source = outbox;
        this.contextExtractor = contextExtractor;
        this.expectedContext = expectedContext;
    }

    @Override
    public final Object call() throws AnalyticsException {
        EventOutbox outbox = this.source;
        SessionInfo currentContext = outbox.contextSource.buildContext();
        JSONObject activated = outbox.activateContext(currentContext);
        Function function = this.contextExtractor;
        String actualContext = function == null ? "" : (String) function.apply(currentContext);
        String expected = this.expectedContext;
        if (!expected.isEmpty() && expected.equals(actualContext)) return activated;
        throw ErrorFactory.create("STALE_CONTEXT");
    }
}
