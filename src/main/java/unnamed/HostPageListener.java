package unnamed;

import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;

/**
 * The host's page listener on every game container page: it tells GameTracker what the page's
 * runtime does (its first frame starts it, a resume resumes it, the page's end stops it), which is
 * how the launcher sessions' tracker hooks hear of it. The page names its game and session in its
 * bundle ("appId", "session_id").
 */
public final class HostPageListener implements IPageListener {
    private String appId = "";
    private String sessionId = "";

    private void readIds(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String app = bundle.getString("appId");
        String session = bundle.getString("session_id");
        if (app != null) {
            appId = app.trim();
        }
        if (session != null) {
            sessionId = session.trim();
        }
    }

    private boolean named() {
        return !appId.isEmpty() && !sessionId.isEmpty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        readIds(savedInstanceState);
    }

    @Override
    public void onNewIntent(Bundle savedInstanceState) {
        readIds(savedInstanceState);
    }

    @Override
    public void onFirstFrameRendered(IGamePageHost page) {
        if (named()) {
            GameTracker.onRuntimeStarted(appId, sessionId);
        }
    }

    @Override
    public void onResume() {
        if (named()) {
            GameTracker.onGameResumed(appId, sessionId);
        }
    }

    @Override
    public void onDestroy() {
        if (named()) {
            GameTracker.onRuntimeStopped(appId, sessionId);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd(IGameLoadResult loadResult) {
    }

    @Override
    public void onRestartGame() {
    }

    @Override
    public void onStartGameSuccess() {
    }

    @Override
    public void onStartGameFailed(int code, String reason) {
    }

    @Override
    public void onClickExit() {
    }
}
