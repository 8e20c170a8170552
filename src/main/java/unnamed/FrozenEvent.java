/*
 * An immutable snapshot of one queued event: its id, time, JSON payload, retry count, next
 * sequence number, urgency and optional parent. toJson writes it back out as a versioned JSON
 * object.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class FrozenEvent {
    public final long nextSeq;
    public final int attempts;
    public final long timestamp;
    public final String id;
    public final boolean urgent;
    public final String payload;
    public final String pendingParent;
    public final int payloadSize;

    public FrozenEvent(boolean urgent, long timestamp, String id, String payload, int attempts, long nextSeq, String pendingParent) {
        this.pendingParent = pendingParent;
        this.id = id;
        this.timestamp = timestamp;
        this.payload = payload;
        this.attempts = attempts;
        this.nextSeq = nextSeq;
        this.urgent = urgent;
        // The size counts UTF-8 bytes, not chars, so "é" counts as 2. A null payload counts as 0.
        this.payloadSize = payload == null ? 0 : payload.getBytes(StandardCharsets.UTF_8).length;
    }

    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("v", 1);
            json.put("id", this.id);
            json.put("at", this.timestamp);
            // The payload must parse as a JSON object. If it does not, the JSONException turns
            // into an IllegalStateException.
            json.put("ev", new JSONObject(this.payload));
            json.put("a", this.attempts);
            json.put("next", this.nextSeq);
            // Optional keys are written only when set, so a missing "urgent" key reads as false
            // and a missing "pending_parent" key as none.
            if (this.urgent) {
                json.put("urgent", true);
            }
            String parent = this.pendingParent;
            if (parent != null) {
                json.put("pending_parent", parent);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException("frozen event is not an object");
        }
    }
}
