package unnamed;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.instantgame.capability.utils.TrackExtKt;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports once per launch session that the H5 game became visible (its first frame), with the
 * WebView engine that drew it.
 */
public final class GameVisibleReporter {
    /** Sessions already reported; the activity adds to it and removes its session when done. */
    public static final Set<String> reportedSessions = ConcurrentHashMap.newKeySet();

    private GameVisibleReporter() {
    }

    public static void reportVisible(IRunningGameInfo info, String engine) {
        try {
            JSONObject data = new JSONObject();
            TrackExtKt.addPerformanceCommonInfo(data, info);
            data.put("engine", engine);
            HostTrackerLogUtils.INSTANCE.sendApm("minigame_visible", data);
        } catch (JSONException e) {
            ContainerLog.channel.e("GameVisibleReporter", "report visible failed", e);
        }
    }

    public static void removeSession(String sessionId) {
        if (sessionId != null) {
            reportedSessions.remove(sessionId);
        }
    }
}
