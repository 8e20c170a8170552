package unnamed;

import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;

import org.json.JSONObject;

/**
 * The page's analytics append, on the outbox's executor, for the context key it was given. Without
 * an event reference the event (already prepared by the client) goes in once, its page references
 * resolved and its parent recorded. With one, the append is tied to the reference: a repeat of the
 * same event is answered from the reference, and the resolver repairs its links when it goes in.
 */
public final class AppendTask implements Callable {
    public final EventOutbox outbox;
    public final String key;
    public final JSONObject event;
    public final String eventRef;
    public final UnaryOperator resolver;
    public final boolean urgent;

    public AppendTask(EventOutbox outbox, String key, JSONObject event, String eventRef, UnaryOperator resolver,
            boolean urgent) {
        this.outbox = outbox;
        this.key = key;
        this.event = event;
        this.eventRef = eventRef;
        this.resolver = resolver;
        this.urgent = urgent;
    }

    @Override
    public final Object call() throws AnalyticsException, org.json.JSONException {
        if (event == null) {
            throw new AnalyticsException("INVALID_PAYLOAD");
        }
        int generation = outbox.currentGeneration();
        SessionInfo context = outbox.requireContext(key);
        AnalyticsEventLinker linker = outbox.eventTracker;
        if (eventRef == null) {
            JSONObject resolved = EventPayloadSanitizer.sanitizeEventPayload(
                    linker.resolveRefsInPayload(key, EventPayloadSanitizer.sanitizeEventPayload(event)));
            return outbox.appendEvent(context, linker.dropStaleParentLink(key, event, resolved), null, urgent, "",
                    null, linker.resolveAndRecordParent(key, event));
        }
        ResolvedEventRef sink = linker.resolveRef(key, eventRef);
        return outbox.appendWithRetry(key, context, generation, event, new JSONObject(event.toString()), urgent, sink,
                resolver);
    }
}
