package unnamed;

import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The background report of one H5 page load, launched by GameWebViewClient.reportPageLoad with the
 * values copied when the load was reported: the game, the page, the load's error state, its start
 * time and cost, the page's DOM state (a DomInfo, null when the check script failed) and the view's state at
 * page finish. It goes to the APM log store (client_apm, the store the launch reports use: no
 * event name for it is given); a record that cannot be built is dropped.
 */
public final class PageLoadEvent implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final GameInfo gameInfo;
    private final String url;
    private final String title;
    private final boolean isError;
    private final Integer errorCode;
    private final String errorDescription;
    private final Integer httpErrorCode;
    private final boolean isMainFrameError;
    private final long pageStartTime;
    private final Object domInfo;
    private final ViewSnapshot snapshot;
    private final long cost;

    public PageLoadEvent(GameInfo gameInfo, String url, String title, boolean isError, Integer errorCode, String errorDescription,
            Integer httpErrorCode, boolean isMainFrameError, long pageStartTime, Object domInfo, ViewSnapshot snapshot,
            Continuation<?> continuation) {
        this.gameInfo = gameInfo;
        this.url = url;
        this.title = title;
        this.isError = isError;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.httpErrorCode = httpErrorCode;
        this.isMainFrameError = isMainFrameError;
        this.pageStartTime = pageStartTime;
        this.domInfo = domInfo;
        this.snapshot = snapshot;
        this.cost = System.currentTimeMillis() - pageStartTime;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        try {
            JSONObject data = new JSONObject();
            data.put("app_id", gameInfo.getAppId());
            data.put("session_id", gameInfo.getSessionId());
            data.put("game_name", gameInfo.getGameName());
            data.put("url", url);
            data.put("title", title);
            data.put("is_error", isError);
            data.put("error_code", errorCode);
            data.put("error_description", errorDescription);
            data.put("http_error_code", httpErrorCode);
            data.put("is_main_frame_error", isMainFrameError);
            data.put("page_start_time", pageStartTime);
            data.put("cost", cost);
            data.put("dom_info", domInfo == null ? null : domInfo.toString());
            data.put("view_snapshot", snapshot == null ? null : snapshot.toString());
            HostTrackerLogUtils.INSTANCE.sendApmLos(data, "client_apm", false);
        } catch (JSONException e) {
            AppLog.Logger2.e("GameWebViewClient", "Failed to build page load report", e);
        }
        return Unit.INSTANCE;
    }
}
