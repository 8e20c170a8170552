/*
 * Drives the process-wide Heartbeat from page lifecycle callbacks. Launch fields are read from the
 * page bundle on create and on new intent, and a heartbeat starts only when a load succeeds.
 * Resume and pause switch it between foreground and background, while destroy or a new intent
 * stops it. Callbacks this listener has no use for fall back to the interface defaults.
 */
package unnamed;

import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.heartbeat.HeartBeatTrackBean;
import com.taptap.instantgame.capability.dependency.heartbeat.Heartbeat;
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;

import java.util.concurrent.ConcurrentHashMap;
import kotlin.jvm.internal.Intrinsics;

/**
 * 小游戏心跳统计监听
 */
public final class HeartbeatPageListener implements IPageListener {
    /**
     * Launch fields from the last bundle seen, any of which may be null. All but gameType are
     * replaced by empty strings when the heartbeat starts.
     */
    public String appId;
    public String sessionId;
    public String startScene;
    public String gameType;

    /**
     * A null bundle sets all four fields to null rather than keeping the old values.
     */
    public final void loadFromBundle(Bundle bundle) {
        appId = bundle != null ? bundle.getString("appId") : null;
        sessionId = bundle != null ? bundle.getString("session_id") : null;
        startScene = bundle != null ? bundle.getString("startScene") : null;
        gameType = bundle != null ? bundle.getString("gameType") : null;
    }

    @Override
    public void onClickExit() {
        IPageListener.DefaultImpls.onClickExit(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        loadFromBundle(bundle);
    }

    @Override
    public void onDestroy() {
        Heartbeat.INSTANCE.stop();
    }

    @Override
    public void onFirstFrameRendered(IGamePageHost gamePageHost) {
        IPageListener.DefaultImpls.onFirstFrameRendered(this, gamePageHost);
    }

    @Override
    public void onLoadEnd(IGameLoadResult gameLoadResult) {
        Intrinsics.checkNotNullParameter(gameLoadResult, "loadResult");
        // A failed load starts no heartbeat.
        if (gameLoadResult.isLoadSuccess()) {
            Heartbeat heartbeat = Heartbeat.INSTANCE;
            String miniAppId = this.appId;
            if (miniAppId == null) {
                miniAppId = "";
            }
            String tapTapGameId = gameLoadResult.getTapTapGameId();
            if (tapTapGameId == null) {
                tapTapGameId = "";
            }
            String loadedGameName = gameLoadResult.getLoadedGameName();
            if (loadedGameName == null) {
                loadedGameName = "";
            }
            int versionId = gameLoadResult.getVersionId();
            String rawSessionId = this.sessionId;
            String sessionIdOrEmpty = rawSessionId == null ? "" : rawSessionId;
            String rawStartScene = this.startScene;
            String startSceneOrEmpty = rawStartScene == null ? "" : rawStartScene;
            // envType is passed on as returned, with no empty-string fallback.
            String envType = gameLoadResult.getEnvType();
            InstantOfflineManager.INSTANCE.getClass();
            ConcurrentHashMap downloadingBeans = InstantOfflineManager.downloadingBeans;
            // A missing entry for appId counts as false for both flags; the map holds the game's
            // offline download (RemoteGameLauncher reads an entry as offline support).
            boolean offlineSupported = this.appId != null && downloadingBeans.get(this.appId) != null;
            // The same offline flag fills both offline arguments of the bean.
            heartbeat.start(new HeartBeatTrackBean(miniAppId, tapTapGameId, loadedGameName, versionId, sessionIdOrEmpty, startSceneOrEmpty, envType, offlineSupported, offlineSupported, this.gameType));
        }
    }

    @Override
    public void onLoadStart() {
        IPageListener.DefaultImpls.onLoadStart(this);
    }

    @Override
    public void onNewIntent(Bundle bundle) {
        // The running heartbeat is stopped before the new bundle replaces the fields. A new one
        // starts only on the next successful onLoadEnd.
        Heartbeat.INSTANCE.stop();
        loadFromBundle(bundle);
    }

    @Override
    public void onPause() {
        // The heartbeat is not stopped on pause; it is only marked as being in the background.
        Heartbeat.INSTANCE.setBackground();
    }

    @Override
    public void onRestartGame() {
        IPageListener.DefaultImpls.onRestartGame(this);
    }

    @Override
    public void onResume() {
        Heartbeat.INSTANCE.setForeground();
    }

    @Override
    public void onStart() {
        IPageListener.DefaultImpls.onStart(this);
    }

    @Override
    public void onStartGameFailed(int i, String str) {
        IPageListener.DefaultImpls.onStartGameFailed(this, i, str);
    }

    @Override
    public void onStartGameSuccess() {
        IPageListener.DefaultImpls.onStartGameSuccess(this);
    }

    @Override
    public void onStop() {
        IPageListener.DefaultImpls.onStop(this);
    }
}
