/*
 * Reads auto-test launch arguments from the page's bundle on create and on each new intent. Once
 * the first frame renders, it starts one coroutine on the main dispatcher to launch the mini app
 * with the cached auto-test time. Shared state sits in an AutoTestSession, guarded by
 * synchronizing on it: a version counter, the cached time, and a flag that lets a launch request
 * be built at most once per set of arguments. onNewIntent and onDestroy cancel any running launch
 * job, and onDestroy also cancels the whole scope. The other lifecycle callbacks go to the
 * interface defaults.
 */
package unnamed;

import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;
import com.taptap.scegame.container.SCEDradaBexActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public final class AutoTestPageListener implements IPageListener {
    public final SCEDradaBexActivity activity;
    public String appId;
    public String sessionId;
    public final AutoTestSession autoTestState = new AutoTestSession();
    public final CoroutineScope scope;
    public Job loadJob;

    public AutoTestPageListener(SCEDradaBexActivity activity) {
        this.activity = activity;
        // A supervisor job keeps a failing launch coroutine from cancelling the scope itself.
        CompletableJob job =
            SupervisorKt.SupervisorJob(null);
        this.scope = CoroutineScopeKt.CoroutineScope(
                job.plus(Dispatchers.getMain()));
    }

    public void onCreate(Bundle bundle) {
        readLaunchArgs(bundle);
    }

    public void onNewIntent(Bundle bundle) {
        // The launch started for the previous arguments is cancelled before those arguments are
        // replaced.
        Job job = loadJob;
        if (job != null) {
            job.cancel(null);
        }
        loadJob = null;
        readLaunchArgs(bundle);
    }

    public final void readLaunchArgs(Bundle bundle) {
        boolean isAutoTest = bundle != null ? bundle.getBoolean("is_auto_test", false) : false;
        int autoTestTime = bundle != null ? bundle.getInt("auto_test_time", 0) : 0;
        AutoTestSession session = autoTestState;
        synchronized (session) {
            // Bumping the version gives every request built after this point a higher version than
            // any request built before it.
            session.version++;
            // For example, is_auto_test true with auto_test_time 30 caches 30. A false flag, or a
            // time of 0 or less, caches null, so no launch will start.
            session.cachedValue = isAutoTest && autoTestTime > 0 ? Integer.valueOf(autoTestTime) : null;
            session.flagged = false;
        }
        appId = bundle != null ? bundle.getString("appId") : null;
        sessionId = bundle != null ? bundle.getString("session_id") : null;
    }

    public void onFirstFrameRendered(IGamePageHost page) {
        Intrinsics.checkNotNullParameter(page, "page");
        AutoTestSession session = autoTestState;
        AutoTestRun request = null;
        synchronized (session) {
            // The check and the set of flagged happen under one lock, so only one first-frame
            // callback per set of arguments builds a request.
            if (!session.flagged) {
                Integer time = session.cachedValue;
                if (time != null) {
                    session.flagged = true;
                    request = new AutoTestRun(time, session.version);
                }
            }
        }
        if (request != null) {
            String appId = this.appId;
            // A null or empty appId skips the launch, but flagged stays true, so nothing retries
            // until the arguments are read again.
            if (appId != null && appId.length() > 0) {
                MiniAppLaunchCoroutine run = new MiniAppLaunchCoroutine(this, appId, request, sessionId);
                loadJob = MediaUtils.launch(this.scope, null,
                    (scope, continuation) -> run.run((kotlin.coroutines.Continuation) continuation), 3);
            }
        }
    }

    public void onStop() {
        IPageListener.DefaultImpls.onStop(this);
    }

    public void onDestroy() {
        Job job = loadJob;
        if (job != null) {
            job.cancel(null);
        }
        loadJob = null;
        AutoTestSession session = autoTestState;
        synchronized (session) {
            session.version++;
            session.cachedValue = null;
            session.flagged = false;
        }
        // Once the scope is cancelled, this listener can start no further coroutines.
        CoroutineScopeKt.cancel(scope, null);
    }

    public void onPause() {
        IPageListener.DefaultImpls.onPause(this);
    }

    public void onResume() {
        IPageListener.DefaultImpls.onResume(this);
    }

    public void onStart() {
        IPageListener.DefaultImpls.onStart(this);
    }

    public void onRestartGame() {
        IPageListener.DefaultImpls.onRestartGame(this);
    }

    public void onClickExit() {
        IPageListener.DefaultImpls.onClickExit(this);
    }

    public void onLoadStart() {
        IPageListener.DefaultImpls.onLoadStart(this);
    }

    public void onLoadEnd(IGameLoadResult result) {
        IPageListener.DefaultImpls.onLoadEnd(this, result);
    }

    public void onStartGameSuccess() {
        IPageListener.DefaultImpls.onStartGameSuccess(this);
    }

    public void onStartGameFailed(int errorCode, String errorMessage) {
        IPageListener.DefaultImpls.onStartGameFailed(this, errorCode, errorMessage);
    }
}
