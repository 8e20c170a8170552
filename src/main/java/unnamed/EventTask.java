package unnamed;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics work on the client's worker thread, by kind. The init task (built with the client)
 * applies the delivery policy the outbox persisted last time, so the restore that follows opens
 * the native store with those limits; an invalidate since construction (a newer generation)
 * skips it. Kind 0 appends a host event scheduled under the context taken when it arrived; a
 * refused append drops it, as the scheduler expects no answer.
 */
public final class EventTask implements Runnable {
    public final int kind;
    public final AnalyticsClient client;
    public final AnalyticsStore store;
    public final EventOutbox pipeline;
    public final long generation;
    public final SessionInfo context;
    public final JSONObject payload;
    public final long timestamp;

    public EventTask(AnalyticsClient client, AnalyticsStore store, EventOutbox pipeline, long generation) {
        this.kind = -1;
        this.client = client;
        this.store = store;
        this.pipeline = pipeline;
        this.generation = generation;
        this.context = null;
        this.payload = null;
        this.timestamp = 0L;
    }

    public EventTask(EventOutbox pipeline, SessionInfo context, JSONObject payload, long timestamp, int kind) {
        this.kind = kind;
        this.client = null;
        this.store = null;
        this.pipeline = pipeline;
        this.generation = 0L;
        this.context = context;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        if (kind == 0) {
            try {
                // The host's own event, prepared by scheduleEvent: the page sanitizer would refuse the
                // keys only the host sets (app_state, app_state_seq of the app-state events).
                pipeline.appendEvent(context, payload, null, false, "", timestamp, null);
            } catch (AnalyticsException | RuntimeException ignored) {
            }
            return;
        }
        synchronized (client.lock) {
            if (client.stopped || client.generation != generation) {
                return;
            }
        }
        try {
            byte[] saved = AnalyticsStore.readFileBytes(new File((File) store.directory, "policy.json"));
            if (saved != null) {
                pipeline.applyConfig(AnalyticsSnapshot.fromJson(new JSONObject(new String(saved, "UTF-8"))));
            }
        } catch (IOException | JSONException ignored) {
            // An unreadable policy leaves the defaults in force.
        }
    }
}
