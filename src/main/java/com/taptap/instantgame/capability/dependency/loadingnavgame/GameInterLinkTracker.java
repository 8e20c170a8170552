/*
 * Builds JSON tracking events for a game item click, a launch button click and a page view, and
 * passes each to HostTrackerLogUtils.sendLog. Each public track method fills its own event map
 * with an action, the fixed booth value, an "extra" object holding the trigger type and an object
 * id and type. Each also gets a shared "ctx" object from putCtxParams, built from the
 * constructor's track params. Any JSONException is rethrown unchecked through sneakyThrow, so
 * callers need not declare it.
 */
package com.taptap.instantgame.capability.dependency.loadingnavgame;

import com.taptap.instantgame.capability.dependency.bean.GameInfoTrackParams;
import com.taptap.instantgame.capability.dependency.bean.MiniGameTypeKt;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameInterLinkTracker {
    private static final String MINI_GAME_BOOTH = "tap_mini_app";
    public static final Companion Companion = new Companion();
    /**
     * May be null; every read is guarded, and a null value passed to JSONObject.put drops that key
     * rather than storing it.
     */
    private final GameInfoTrackParams trackParams;
    private final String triggerType;

    public GameInterLinkTracker(GameInfoTrackParams trackParams, String triggerType) {
        this.trackParams = trackParams;
        this.triggerType = triggerType;
    }

    /**
     * Event with action "click"; objectId becomes object_id, and its ctx comes from the same track
     * params as the other events.
     */
    public final void trackGameItemClick(String objectId) {
        try {
            JSONObject eventMap = new JSONObject();
            eventMap.put("action", "click");
            eventMap.put("booth", MINI_GAME_BOOTH);
            putCtxParams(eventMap);
            JSONObject extra = new JSONObject();
            extra.put("trigger_type", triggerType);
            eventMap.put("extra", extra);
            eventMap.put("object_id", objectId);
            eventMap.put("object_type", "app");
            HostTrackerLogUtils.INSTANCE.sendLog(eventMap);
        } catch (JSONException e) {
            // sneakyThrow never returns; it throws e itself, and the "throw" keyword only
            // satisfies the compiler's flow checks.
            throw sneakyThrow(e);
        }
    }

    /**
     * Adds a "ctx" object to eventMap that all three events share; only two of its fields get
     * defaults. With null trackParams, the id, session and start type keys are omitted,
     * start_env_type is "release", and mini_game_engine_type is what mapTrackValue(null) returns,
     * or "taptap" if that is null.
     */
    private void putCtxParams(JSONObject eventMap) throws JSONException {
        JSONObject ctx = new JSONObject();
        ctx.put("game_id", trackParams != null ? trackParams.getTapAppId() : null);
        String engineType = MiniGameTypeKt.mapTrackValue(trackParams != null ? trackParams.getGameType() : null);
        // A null mapping from mapTrackValue falls back to "taptap", so this key is always present.
        ctx.put("mini_game_engine_type", engineType != null ? engineType : "taptap");
        ctx.put("mini_game_id", trackParams != null ? trackParams.getAppId() : null);
        ctx.put("mini_game_type", "taptap");
        ctx.put("session_id", trackParams != null ? trackParams.getSessionId() : null);

        // getEnvValue is called only with non-null params; a null result becomes "release".
        String envValue = trackParams != null ? MiniGameTypeKt.getEnvValue(trackParams) : null;
        ctx.put("start_env_type", envValue != null ? envValue : "release");

        ctx.put("start_type", trackParams != null ? trackParams.getGameStartType() : null);
        eventMap.put("ctx", ctx);
    }

    /**
     * The launch button event carries session and environment twice: once in "args" with no
     * defaults and once in ctx with defaults. classId is used as both class_id and extra.game_id.
     */
    public final void trackLaunchBtnClick(String classId, String miniGameId) {
        try {
            JSONObject eventMap = new JSONObject();
            eventMap.put("action", "appButtonClick");

            JSONObject args = new JSONObject();
            args.put("session_id", trackParams != null ? trackParams.getSessionId() : null);
            // Unlike ctx, there is no "release" fallback here, so a null env value leaves
            // start_env_type out of args.
            args.put("start_env_type", trackParams != null ? MiniGameTypeKt.getEnvValue(trackParams) : null);
            eventMap.put("args", args);
            eventMap.put("booth", MINI_GAME_BOOTH);
            eventMap.put("class_id", classId);
            eventMap.put("class_type", "app");
            putCtxParams(eventMap);

            JSONObject extra = new JSONObject();
            // extra.game_id repeats classId rather than reading the tap app id from the params.
            extra.put("game_id", classId);
            extra.put("mini_game_id", miniGameId);
            extra.put("mini_game_type", "taptap");
            extra.put("trigger_type", triggerType);
            eventMap.put("extra", extra);
            eventMap.put("object_id", "miniApp");
            eventMap.put("object_type", "button");
            HostTrackerLogUtils.INSTANCE.sendLog(eventMap);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * View event: object_id is the tap app id from the params, and that key is omitted when the
     * params are null.
     */
    public final void trackPageDisplay() {
        try {
            JSONObject eventMap = new JSONObject();
            eventMap.put("action", "view");
            eventMap.put("booth", MINI_GAME_BOOTH);
            putCtxParams(eventMap);
            JSONObject extra = new JSONObject();
            extra.put("trigger_type", triggerType);
            eventMap.put("extra", extra);

            eventMap.put("object_id", trackParams != null ? trackParams.getTapAppId() : null);
            eventMap.put("object_type", "app");
            HostTrackerLogUtils.INSTANCE.sendLog(eventMap);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates with its own
        // type.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
