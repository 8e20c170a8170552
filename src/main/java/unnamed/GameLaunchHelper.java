/*
 * Page listener for a running game: it builds start-event JSON, starts an offline full-package
 * preload, and after the first frame launches a background offline check. The check runs on a
 * coroutine scope the instance creates and onDestroy cancels, so that work ends with the page.
 * Apart from those two callbacks, every page lifecycle callback forwards to the interface's
 * default implementation.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.os.Bundle;

import com.taptap.game.launcher.bean.FullPackagePreloadInfo;
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions;
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.MemoryUtilsKt;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class GameLaunchHelper implements IPageListener {
    /**
     * Scope owned by this listener; anything launched on it lives until onDestroy cancels it.
     */
    public final CoroutineScope scope = ThemisSdkUtils.createMainScope();

    /**
     * Returns a start-event object holding a fixed booth value and an extra object with the game's
     * ids, session id, start type, and a develop or release environment.
     */
    public static JSONObject buildStartParams(IRunningGameInfo gameInfo, Function1 ext) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("booth", "tap_mini_app");
        JSONObject extra = new JSONObject();
        // Android's JSONObject.put with a null value removes the key, so a null id or session id
        // leaves that field out of extra.
        extra.put("game_id", gameInfo.getTapAppId());
        extra.put("mini_game_id", gameInfo.getAppId());
        extra.put("mini_game_type", "taptap");
        extra.put("session_id", gameInfo.getSessionId());
        extra.put("start_env_type", gameInfo.isDevelop() ? "develop" : "release");
        extra.put("start_type", gameInfo.getGameStartType());
        // ext runs after the fixed fields, so it can add fields or overwrite any of them before
        // extra is attached.
        if (ext != null) {
            ext.invoke(extra);
        }
        params.put("extra", extra);
        return params;
    }

    /**
     * Starts a full-package preload for the game through the offline resource manager, with
     * tracking options whose trigger is marked auto.
     */
    public static void preloadOfflinePackage(final IRunningGameInfo gameInfo) {
        OfflineResManager offlineResManager = OfflineResManager.INSTANCE;
        String appId = gameInfo.getAppId();
        String tapAppId = gameInfo.getTapAppId();
        // Null app ids become empty strings here and in the tracking options; the version id is
        // boxed and the last argument is null.
        FullPackagePreloadInfo fullPackagePreloadInfo = new FullPackagePreloadInfo(appId == null ? "" : appId, tapAppId == null ? "" : tapAppId, gameInfo.isDevelop() ? "develop" : "release", Integer.valueOf(gameInfo.getVersionId()), null);
        // The preload's result is not awaited here (as the startup preload's own no-op callback).
        Function2 callbackSwitch = (result, error) -> Unit.INSTANCE;
        String trackTapAppId = gameInfo.getTapAppId();
        String trackAppId = gameInfo.getAppId();
        OfflineTrackOptions offlineTrackOptions = new OfflineTrackOptions("tap_mini_app", "auto", trackTapAppId == null ? "" : trackTapAppId, trackAppId == null ? "" : trackAppId, gameInfo.isDevelop() ? "develop" : "release", gameInfo.getGameStartType(), gameInfo.getSessionId(), null);
        // Navigation data is attached only when the start type equals game_nav exactly and the
        // data is non-empty.
        if (Intrinsics.areEqual(gameInfo.getGameStartType(), "game_nav") && MemoryUtilsKt.isNotNullAndNotEmpty(gameInfo.getGameNavData())) {
            offlineTrackOptions.setGameNavData(gameInfo.getGameNavData());
        }
        offlineResManager.preloadPackage(fullPackagePreloadInfo, callbackSwitch, null, offlineTrackOptions);
    }

    /**
     * This and the other lifecycle callbacks, except onDestroy and onFirstFrameRendered, forward
     * to the interface's default implementations.
     */
    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onClickExit() {
        IPageListener.DefaultImpls.onClickExit(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onCreate(Bundle bundle) {
        IPageListener.DefaultImpls.onCreate(this, bundle);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onDestroy() {
        // Cancels the scope, and with it any offline check still pending from
        // onFirstFrameRendered; anything launched on it afterwards is cancelled at once.
        CoroutineScopeKt.cancel(this.scope, null);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onFirstFrameRendered(IGamePageHost page) {
        Intrinsics.checkNotNullParameter(page, "page");
        Activity activity = page.getActivity();
        IRunningGameInfo runningGameInfo = page.getRunningGameInfo();
        // Skipped for develop builds and for games without offline support. Otherwise the check
        // runs on the IO dispatcher, receiving the activity, game info, this listener and the
        // page.
        if (!runningGameInfo.isDevelop() && runningGameInfo.getSupportOfflineMode()) {
            // The offline check waits 5 s on this scope (LaunchTaskCoroutine.launchWithDelay).
            BuildersKt.launch(this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                    (scope, continuation) -> LaunchTaskCoroutine.INSTANCE.launchWithDelay(activity, runningGameInfo, this, page, continuation));
        }
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onLoadEnd(IGameLoadResult result) {
        IPageListener.DefaultImpls.onLoadEnd(this, result);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onLoadStart() {
        IPageListener.DefaultImpls.onLoadStart(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onNewIntent(Bundle bundle) {
        IPageListener.DefaultImpls.onNewIntent(this, bundle);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onPause() {
        IPageListener.DefaultImpls.onPause(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onRestartGame() {
        IPageListener.DefaultImpls.onRestartGame(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onResume() {
        IPageListener.DefaultImpls.onResume(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onStart() {
        IPageListener.DefaultImpls.onStart(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onStartGameFailed(int i, String str) {
        IPageListener.DefaultImpls.onStartGameFailed(this, i, str);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onStartGameSuccess() {
        IPageListener.DefaultImpls.onStartGameSuccess(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onStop() {
        IPageListener.DefaultImpls.onStop(this);
    }
}
