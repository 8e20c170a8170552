/*
 * Receives one browser console message from the H5 game page and sends it down three paths. It
 * logs a formatted line locally, writes that line to the running game's debug log when a helper
 * exists, and posts it as JSON when the developer info gives a log API URL. The developer handler
 * comes from the activity's lazy value, and running game info comes from the handler's callback on
 * each call.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;

import com.taptap.h5game.container.H5GameActivity;
import com.taptap.h5game.container.web.ConsoleLog;
import com.taptap.h5game.container.web.TapCodeDeveloperHandler;
import com.taptap.instantgame.capability.dependency.bean.TapCodeDeveloperInfo;
import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelper;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.GameDebugLogUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;

public final class ConsoleLogFunction extends Lambda implements Function4 {
    public final H5GameActivity activity;

    public ConsoleLogFunction(H5GameActivity h5GameActivity) {
        super(4);
        this.activity = h5GameActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        String level = (String) obj;
        String message = (String) obj2;
        String url = (String) obj3;
        // Kotlin passes the line number boxed, so it is read through Number rather than cast to
        // Integer.
        int line = ((Number) obj4).intValue();
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(message, "message");
        // The lazy handler is created on the first console message and shared with later ones.
        TapCodeDeveloperHandler developerHandler = (TapCodeDeveloperHandler) ((Lazy) this.activity.lazyDeveloperHandler).getValue();
        developerHandler.getClass();
        String logLine = level + ": " + message + " (" + url + ":" + line + ")";
        AppLog.Logger2.d("H5Console", logLine);
        IRunningGameInfo runningGameInfo = (IRunningGameInfo) developerHandler.callback.invoke();
        GameDebugLogUtil gameDebugLogUtil = GameDebugLogUtil.INSTANCE;
        Activity activity = developerHandler.activity;
        String gameType = runningGameInfo.getGameType();
        String appId = runningGameInfo.getAppId();
        // A missing app id is passed as an empty string instead of null.
        IGameDebugLogHelper orCreateGameDebugLogHelper = gameDebugLogUtil.getOrCreateGameDebugLogHelper(activity, gameType, appId != null ? appId : "");
        // Without a helper, only the file write is skipped. Logging and upload still go ahead.
        if (orCreateGameDebugLogHelper != null) {
            orCreateGameDebugLogHelper.writeGameLog(logLine);
        }
        TapCodeDeveloperInfo tapCodeDeveloperInfo = developerHandler.developerInfo;
        String logApi = null;
        String logApi2 = tapCodeDeveloperInfo != null ? tapCodeDeveloperInfo.getLogApi() : null;
        // A null or empty log API means no upload, so nothing goes over the network.
        if (logApi2 != null && logApi2.length() != 0) {
            Request.Builder builder = new Request.Builder();
            TapCodeDeveloperInfo tapCodeDeveloperInfo2 = developerHandler.developerInfo;
            if (tapCodeDeveloperInfo2 != null) {
                logApi = tapCodeDeveloperInfo2.getLogApi();
            }
            Intrinsics.checkNotNull(logApi);
            Request.Builder urlBuilder = builder.url(logApi);
            MediaType mediaType = MediaType.parse("application/json");
            // The body is a console log object that wraps a single-item list holding just this
            // line.
            String content = TapCodeDeveloperHandler.gson.toJson(new ConsoleLog(CommonUtils2.singletonList2(logLine)));
            Intrinsics.checkNotNullParameter(content, "content");
            Request requestBuild = urlBuilder.post(RequestBody.create(content, mediaType)).build();
            // enqueue sends the request on the HTTP client's own threads, so this call returns
            // without waiting.
            TapCodeDeveloperHandler.companion.newCall(requestBuild).enqueue(new PerformanceHelper(3));
        }
        return Unit.INSTANCE;
    }
}
