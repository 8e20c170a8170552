package unnamed;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game session's end event, sent once the heartbeat has settled the session: the measured
 * duration (and foreground time when the segment could project it), why it ended and the launch
 * it belongs to, linked to the page's launch event. It goes out as game_session_end_v1 through the
 * analytics client, fire and forget.
 */
public final class AiEvent implements Consumer<TimeValuePair> {
    public final int finish;
    public final String gameId;
    public final String sessionId;
    public final String launchId;
    public final HeartbeatEndReason endReason;
    public final QuadKeyData record;
    public final AnalyticsClient sink;
    public final String eventRef;
    public final long eventTime;
    public final long endTimeMs;

    public AiEvent(int finish, String gameId, String sessionId, String launchId, HeartbeatEndReason endReason,
            QuadKeyData record, AnalyticsClient sink, String eventRef, long eventTime, long endTimeMs) {
        this.finish = finish;
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.launchId = launchId;
        this.endReason = endReason;
        this.record = record;
        this.sink = sink;
        this.eventRef = eventRef;
        this.eventTime = eventTime;
        this.endTimeMs = endTimeMs;
    }

    @Override
    public void accept(TimeValuePair settled) {
        try {
            JSONObject args = new JSONObject()
                    .put("game_id", gameId)
                    .put("session_id", sessionId)
                    .put("launch_id", launchId)
                    .put("finish", finish)
                    .put("duration_ms", settled.time)
                    .put("end_time_ms", endTimeMs)
                    .put("parent_event_id", eventRef);
            if (settled.value != null) {
                args.put("foreground_duration_ms", settled.value.longValue());
            }
            if (endReason != null) {
                args.put("end_reason", endReason.reason);
            }
            if (record != null) {
                args.put("tap_app_id", record.first);
                args.put("performance_session_id", record.third);
                args.put("attempt_id", record.fourth);
            }
            sink.scheduleEvent(new JSONObject().put("action", "game_session_end_v1").put("extra", new JSONObject())
                    .put("args", args), eventTime);
        } catch (JSONException ignored) {
        }
    }
}
