/*
 * Turns each accepted heartbeat into a JSON analytics event and hands it to the reporter. Session
 * and game fields come from the stored credential, and the heartbeat fields come from the accepted
 * object. The stored game id is passed to forwardEvent beside the event.
 */
package unnamed;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class HeartbeatConsumer implements Consumer {
    public final AuthCredential sessionInfo;
    public final AnalyticsClient reporter;
    public final String gameId;

    public HeartbeatConsumer(AuthCredential sessionInfo, AnalyticsClient reporter, String gameId) {
        this.sessionInfo = sessionInfo;
        this.reporter = reporter;
        this.gameId = gameId;
    }

    @Override
    public final void accept(Object obj) {
        AuthCredential sessionInfo = this.sessionInfo;
        AnalyticsClient reporter = this.reporter;
        String gameId = this.gameId;
        // The cast throws ClassCastException for any other object, because only JSONException is
        // caught below.
        DurationHeartbeat heartbeat = (DurationHeartbeat) obj;
        try {
            // total_active_duration_ms is put as JSONObject.NULL, so the key is present with an
            // explicit JSON null rather than left out.
            JSONObject args =
                    new JSONObject()
                            .put("session_id", sessionInfo.sessionId)
                            .put("heartbeat_type", heartbeat.type)
                            .put("checkpoint_seq", heartbeat.checkpointSeq)
                            .put("total_foreground_duration_ms", heartbeat.foregroundDurationMs)
                            .put("total_active_duration_ms", JSONObject.NULL);
            // An end reason marks a final heartbeat. Only then is end_reason added and flush
            // passed as true.
            HeartbeatEndReason endReason = heartbeat.endReason;
            if (endReason != null) {
                args.put("end_reason", endReason.reason);
            }
            JSONObject extra = new JSONObject().put("game_id", sessionInfo.gameId);
            // The event id is derived from the heartbeat's elapsed time through
            // BuildInfo.toMillis.
            long id = BuildInfo.toMillis(heartbeat.elapsedTime);
            String o = "mini_app_duration_heartbeat_v2";
            String[] args2 = new String[] {o};
            JSONObject finalEvent = new JSONObject().put("action", args2[0]).put("extra", extra).put("args", args);
            boolean flush = endReason != null;
            reporter.forwardEvent(finalEvent, gameId, flush, id, heartbeat.metadata);
        } catch (JSONException ignored) {
        }
    }
}
