/*
 * Tracks the app id and session id of an instant-game page as the container reports its lifecycle,
 * and sends those callbacks as page events through CommonUtils2.sendPageEvent. The ids live on the
 * instance. They are refreshed from the launch bundle in onCreate and onNewIntent, and from the
 * intent or running game info on the first rendered frame. Later callbacks such as resume, stop,
 * destroy and exit read them back. Each call into the container or platform that may throw is
 * caught as a Kotlin Result failure, so one failed lookup falls back to a default instead of
 * ending the callback. When launchSource is empty, create and destroy are also posted to EventBus,
 * and the first frame starts ResumeRetry.
 */
package unnamed;

import kotlin.Result;

import kotlin.text.StringsKt;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.lite.MainActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class GamePageListener implements IPageListener {
    /**
     * Static and shared by every instance; onCreate, onDestroy and onFirstFrameRendered compare it
     * with the empty string before posting bus events or starting the retry.
     */
    public static volatile String launchSource = "";
    public static volatile String launchReferrer = "";
    public static volatile String launchExtra = "";
    /**
     * Empty means no id is known yet; reportEvent and onClickExit skip their work in that state,
     * and readBundleIds only replaces it with a non-blank value.
     */
    public String appId = "";
    public String sessionId = "";

    /**
     * Drops the event with a warning when no app id is known yet; an empty session id does not
     * block it and is sent as is.
     */
    public final void reportEvent(String name) {
        String appId = this.appId;
        String sessionId = this.sessionId;
        if (appId.length() == 0) {
            Log.w("", "page_event_skipped:" + name + "");
            return;
        }
        CommonUtils2.sendPageEvent(name, appId, sessionId);
    }

    /**
     * Reads appId and session_id from the bundle and trims each. A null bundle, a missing key or a
     * blank value leaves the stored id unchanged, so a later intent without ids keeps the earlier
     * ones. For example, appId " g1 " is stored as "g1", while "   " trims to empty and is
     * ignored.
     */
    public final void readBundleIds(Bundle bundle) {
        String trimmedSessionId = null;
        String rawAppId;
        String trim;
        if (bundle != null && (rawAppId = bundle.getString("appId")) != null) {
            trim = StringsKt.trim((CharSequence) rawAppId).toString();
        } else {
            trim = null;
        }
        if (trim == null) {
            trim = "";
        }
        if (bundle != null) {
            String rawSessionId = bundle.getString("session_id");
            if (rawSessionId != null) {
                trimmedSessionId = StringsKt.trim((CharSequence) rawSessionId).toString();
            }
        }
        String newSessionId = trimmedSessionId != null ? trimmedSessionId : "";
        if (trim.length() > 0) {
            this.appId = trim;
        }
        if (newSessionId.length() > 0) {
            this.sessionId = newSessionId;
        }
        // Binding needs the stored application context; if none is set yet, the ids are still kept
        // but nothing is bound.
        Context context = AppContextHolder.appContext;
        if (context != null) {
            // The session binder is updated only when both ids are known, while the API policy
            // bind below runs even with one or both ids empty.
            if (this.appId.length() > 0 && this.sessionId.length() > 0) {
                HostBridge.updateSessionBinder(context, this.appId, this.sessionId);
            }
            Object bindResult;
            try {
                ApiPolicyBinder.bind(context, this.appId, this.sessionId);
                bindResult = Unit.INSTANCE;
            } catch (Throwable e) {
                bindResult = ResultKt.createFailure(e);
            }
            // A bind failure is only logged, and the method returns normally.
            if (ResultWrapper.exceptionOrNull(bindResult) != null) {
                Log.w("", "api_policy_bind_failed");
            }
        }
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onStartGameSuccess() {
        // game_opened needs both ids, unlike start_failed below, which is sent even when both are
        // empty.
        if (this.appId.length() <= 0 || this.sessionId.length() <= 0) {
            return;
        }
        CommonUtils2.sendPageEvent("game_opened", this.appId, this.sessionId);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onStartGameFailed(int errorCode, String errorMsg) {
        // Only the length of the error message is logged, not its text.
        Log.w("", "container_start_failed:code=" + errorCode + ",msg_len=" + (errorMsg != null ? errorMsg.length() : 0));
        CommonUtils2.sendPageEvent("start_failed", this.appId, this.sessionId);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onLoadEnd(IGameLoadResult loadResult) {
        Intrinsics.checkNotNullParameter(loadResult, "loadResult");
        Object loadSuccess;
        try {
            loadSuccess = loadResult.isLoadSuccess();
        } catch (Throwable e) {
            loadSuccess = ResultKt.createFailure(e);
        }
        // A successful load sends nothing. If isLoadSuccess throws, the load counts as failed and
        // load_failed is still reported.
        if ((Boolean) (loadSuccess instanceof Result.Failure ? Boolean.FALSE : loadSuccess)) {
            return;
        }
        Object gameIdResult;
        try {
            gameIdResult = loadResult.getTapTapGameId();
        } catch (Throwable e) {
            gameIdResult = ResultKt.createFailure(e);
        }
        String gameId = (String) (gameIdResult instanceof Result.Failure ? null : gameIdResult);
        if (gameId == null) {
            gameId = "";
        }
        // Falls back to the stored app id when no TapTap game id is available; e.g. a null or
        // throwing getTapTapGameId gives "", so the event carries this.appId instead.
        CommonUtils2.sendPageEvent("load_failed", gameId.length() == 0 ? this.appId : gameId, this.sessionId);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onLoadStart() {
        IPageListener.DefaultImpls.onLoadStart(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onCreate(Bundle bundle) {
        readBundleIds(bundle);
        if (launchSource.equals("")) {
            EventBus.postBoolean("page_view_onCreate", true);
        }
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onNewIntent(Bundle bundle) {
        readBundleIds(bundle);
        // The bundle is applied only when DialogHost reports a current activity, but the icon
        // report below runs either way.
        Activity currentActivity = DialogHost.getCurrentActivity();
        if (currentActivity != null) {
            GameIconCache.applyExtras(currentActivity, bundle);
        }
        AtomicLong iconSequence = GameIconCache.sequence;
        GameIconCache.reportGameIcon(bundle);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onStart() {
        IPageListener.DefaultImpls.onStart(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onResume() {
        // Reports visibility, which reportEvent drops until an app id has been read.
        reportEvent("container_visible");
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onPause() {
        IPageListener.DefaultImpls.onPause(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onStop() {
        // Stops the retry that onFirstFrameRendered may have started before the page is reported
        // as hidden; onDestroy cancels it instead.
        ResumeRetry.stopRetry();
        reportEvent("container_hidden");
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onDestroy() {
        ResumeRetry.cancelRetry();
        reportEvent("destroyed");
        if (launchSource.equals("")) {
            EventBus.postString("page_view_onDestroy");
        }
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onRestartGame() {
        IPageListener.DefaultImpls.onRestartGame(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onFirstFrameRendered(IGamePageHost page) {
        Intrinsics.checkNotNullParameter(page, "page");
        Object gameInfoResult;
        try {
            gameInfoResult = page.getRunningGameInfo();
        } catch (Throwable e) {
            gameInfoResult = ResultKt.createFailure(e);
        }
        // Each lookup on the page is guarded on its own, so a failure in getRunningGameInfo still
        // lets the intent be read, and the reverse; a failed lookup becomes null.
        IRunningGameInfo runningGameInfo = (IRunningGameInfo) (gameInfoResult instanceof Result.Failure ? null : gameInfoResult);
        Object intentResult;
        try {
            intentResult = page.getActivity().getIntent();
        } catch (Throwable e) {
            intentResult = ResultKt.createFailure(e);
        }
        Intent intent = (Intent) (intentResult instanceof Result.Failure ? null : intentResult);
        // the intent wins over the running game info, then the ids already known
        String stringExtra = intent != null ? intent.getStringExtra("appId") : null;
        // An empty extra counts as missing and falls through to the next source; e.g. an intent
        // appId "" with running game info appId "g2" yields "g2". The session id below is chosen
        // the same way.
        if (stringExtra != null && stringExtra.length() <= 0) {
            stringExtra = null;
        }
        if (stringExtra == null) {
            stringExtra = runningGameInfo != null ? runningGameInfo.getAppId() : null;
            if (stringExtra != null && stringExtra.length() <= 0) {
                stringExtra = null;
            }
            if (stringExtra == null) {
                stringExtra = this.appId;
            }
        }
        String sessionExtra = intent != null ? intent.getStringExtra("session_id") : null;
        if (sessionExtra != null && sessionExtra.length() <= 0) {
            sessionExtra = null;
        }
        if (sessionExtra == null) {
            String infoSessionId = runningGameInfo != null ? runningGameInfo.getSessionId() : null;
            sessionExtra = infoSessionId != null && infoSessionId.length() > 0 ? infoSessionId : null;
            if (sessionExtra == null) {
                sessionExtra = this.sessionId;
            }
        }
        // The resolved ids replace the stored ones for every later event. Unlike readBundleIds,
        // these values are not trimmed, and they stay empty if all three sources were empty.
        this.appId = stringExtra;
        this.sessionId = sessionExtra;
        if (GamePageListener.launchSource.equals("")) {
            ResumeRetry.startRetry(page);
        }
        // Sent even when both resolved ids are empty.
        CommonUtils2.sendPageEvent("first_frame", stringExtra, sessionExtra);
        Object activityResult;
        try {
            activityResult = page.getActivity();
        } catch (Throwable e) {
            activityResult = ResultKt.createFailure(e);
        }
        // getActivity is called again under its own guard; if it fails, only the activity timeout
        // post is skipped.
        Activity activity = (Activity) (activityResult instanceof Result.Failure ? null : activityResult);
        if (activity != null) {
            HostBridge.postActivityTimeout(activity);
        }
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public void onClickExit() {
        // Exit does nothing until an app id is known.
        String pageAppId = this.appId;
        if (pageAppId.length() == 0) {
            Log.w("", "page_click_exit_skipped:no_id");
            return;
        }
        // Asks DialogHost for an activity keyed by the app id; if none comes back, the exit is
        // skipped.
        Activity activity = DialogHost.getActivity(pageAppId);
        if (activity == null) {
            Log.w("", "page_click_exit_skipped:no_container");
            return;
        }
        Object sessionResult;
        try {
            Intent intent = activity.getIntent();
            if (intent != null) {
                sessionResult = intent.getStringExtra("session_id");
            } else {
                sessionResult = null;
            }
        } catch (Throwable e) {
            sessionResult = ResultKt.createFailure(e);
        }
        String intentSessionId = (String) (sessionResult instanceof Result.Failure ? null : sessionResult);
        // A missing, failed or blank intent session id turns off the mismatch check. Exit is
        // refused only when both session ids are non-blank and differ, e.g. the intent holds "s2"
        // while this page holds "s1".
        String trim = StringsKt.trim((CharSequence) intentSessionId != null ? intentSessionId : "").toString();
        if (trim.length() > 0 && this.sessionId.length() > 0 && !trim.equals(this.sessionId)) {
            Log.w("", "page_click_exit_skipped:session_mismatch");
            return;
        }
        // The host task is recognised by the component of its base intent matching MainActivity in
        // this package.
        ComponentName componentName = new ComponentName(activity, (Class<?>) MainActivity.class);
        // bring the host task to the front if one is running, else launch the host
        Object movedResult;
        try {
            Object systemService = activity.getSystemService("activity");
            ActivityManager manager;
            if (systemService instanceof ActivityManager) {
                manager = (ActivityManager) systemService;
            } else {
                manager = null;
            }
            boolean moved = false;
            if (manager != null) {
                List<ActivityManager.AppTask> appTasks = manager.getAppTasks();
                Intrinsics.checkNotNullExpressionValue(appTasks, "getAppTasks(...)");
                ActivityManager.AppTask hostTask = null;
                // Picks the first task whose base intent targets MainActivity; a task whose info
                // cannot be read counts as not matching, and the search goes on.
                for (ActivityManager.AppTask appTask : appTasks) {
                    Object matches;
                    try {
                        ActivityManager.RecentTaskInfo recentTaskInfo = appTask.getTaskInfo();
                        Intent baseIntent;
                        ComponentName component;
                        if (recentTaskInfo != null && (baseIntent = recentTaskInfo.baseIntent) != null) {
                            component = baseIntent.getComponent();
                        } else {
                            component = null;
                        }
                        matches = Intrinsics.areEqual(component, componentName);
                    } catch (Throwable e) {
                        matches = ResultKt.createFailure(e);
                    }
                    if (matches instanceof Result.Failure) {
                        matches = Boolean.FALSE;
                    }
                    if ((Boolean) matches) {
                        hostTask = appTask;
                        break;
                    }
                }
                if (hostTask != null) {
                    hostTask.moveToFront();
                    moved = true;
                }
            }
            movedResult = moved;
        } catch (Throwable e) {
            movedResult = ResultKt.createFailure(e);
        }
        Throwable moveError = ResultWrapper.exceptionOrNull(movedResult);
        if (moveError != null) {
            Log.w("", "host_task_move_to_front_failed:" + moveError.getClass().getSimpleName());
        }
        // Returns only when the host task was moved to the front; if no task matched or the move
        // threw, MainActivity is launched instead.
        if ((Boolean) (movedResult instanceof Result.Failure ? Boolean.FALSE : movedResult)) {
            Log.i("", "host_task_moved_to_front");
            return;
        }
        Object launchResult;
        try {
            // The new-task flag puts MainActivity in a task of its own rather than in the
            // container's task.
            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            launchResult = Unit.INSTANCE;
        } catch (Throwable e) {
            launchResult = ResultKt.createFailure(e);
        }
        // A launch failure is logged by exception class only, and exit then simply ends.
        Throwable launchError = ResultWrapper.exceptionOrNull(launchResult);
        if (launchError != null) {
            Log.w("", "host_launch_failed:" + launchError.getClass().getSimpleName());
        }
    }
}
