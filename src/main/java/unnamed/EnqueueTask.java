package unnamed;

import org.json.JSONObject;

/**
 * A fire-and-forget event on the outbox's executor: appended under the context current when it
 * runs, keyed by the caller's stable id. A refused append (no consent, no context, capacity) drops
 * the event, as the caller expects no answer.
 */
public final class EnqueueTask implements Runnable {
    public final EventOutbox outbox;
    public final String key;
    public final JSONObject payload;
    public final Long monotonicElapsedMillis;
    public final boolean urgent;
    public final Long triggerTimestamp;

    public EnqueueTask(EventOutbox outbox, String key, JSONObject payload, Long monotonicElapsedMillis, boolean urgent,
            Long triggerTimestamp) {
        this.outbox = outbox;
        this.key = key;
        this.payload = payload;
        this.monotonicElapsedMillis = monotonicElapsedMillis;
        this.urgent = urgent;
        this.triggerTimestamp = triggerTimestamp;
    }

    @Override
    public void run() {
        try {
            SessionInfo context = outbox.contextSource.buildContext();
            outbox.appendEvent(context, EventPayloadSanitizer.sanitizeEventPayload(payload), monotonicElapsedMillis,
                    urgent, key, triggerTimestamp, null);
        } catch (AnalyticsException | RuntimeException ignored) {
        }
    }
}
