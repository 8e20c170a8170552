package unnamed;

import org.json.JSONObject;

/**
 * An analytics event ready for the outbox: the stored form (id from t_log_id, its JSON, no
 * attempts yet) with the action and search session id the native store indexes it by. A retried
 * append keeps it in its reference's cache entry, so the same event goes in again.
 */
public final class PreparedEvent {
    public final FrozenEvent event;
    public final String name;
    public final String detail;

    public PreparedEvent(boolean urgent, long timestamp, String parentEventId, JSONObject eventJson) {
        this.event = new FrozenEvent(urgent, timestamp, eventJson.optString("t_log_id", ""), eventJson.toString(),
                0, 0L, parentEventId);
        this.name = EventOutbox.actionOf(eventJson);
        this.detail = EventOutbox.searchSessionIdOf(eventJson);
    }
}
