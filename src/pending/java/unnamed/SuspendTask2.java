package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import com.google.gson.Gson;
import com.taptap.game.launcher.bean.ResourceContentBean;
import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.page.IH5GameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IInstantGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.PageListenerManager;
import com.taptap.instantgame.capability.dependency.utils.ActivityExtensionsKt;
import com.taptap.instantgame.capability.dependency.utils.TapToast;
import com.taptap.instantgame.container.InstantGameActivity;
import com.taptap.instantgame.net.bean.TapHttpResponseError;
import com.taptap.lite.R;
import com.taptap.scegame.container.network.DradaBexHostNetwork;

import java.io.File;
import java.util.List;
import java.util.Set;

import okhttp3.Request;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import okhttp3.ResponseBody;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import okhttp3.Response;
import kotlinx.coroutines.CoroutineScope;

/**
 * One coroutine class carrying several unrelated bodies. stateIndex picks which body create,
 * invoke and invokeSuspend run. receiver and argument hold that body's inputs, and their types
 * depend on the index.
 */
public final class SuspendTask2 extends SuspendLambda implements Function2 {
    public final int stateIndex;
    public final Object argument;
    public Object receiver;

    public SuspendTask2(Object argument, Continuation continuation, int stateIndex) {
        super(2, continuation);
        this.stateIndex = stateIndex;
        this.argument = argument;
    }

    public SuspendTask2(Object receiver, Object argument, Continuation continuation, int stateIndex) {
        super(2, continuation);
        this.stateIndex = stateIndex;
        this.receiver = receiver;
        this.argument = argument;
    }

    /**
     * This form always uses index 13 and keeps the function as argument.
     */
    public SuspendTask2(Function2 function2, Continuation continuation) {
        super(2, continuation);
        this.stateIndex = 13;
        this.argument = (SuspendLambda) function2;
    }

    /**
     * Builds the fresh instance that actually runs. For 6, 8, 10 and 13 the passed obj becomes the
     * receiver. For the other indices obj is ignored and the current receiver is carried over. Any
     * unlisted index maps to 14.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.stateIndex) {
            case 6: {
                SuspendTask2 task = new SuspendTask2((LifecycleCoroutineScopeImpl) this.argument, continuation, 6);
                task.receiver = obj;
                return task;
            }
            case 8: {
                SuspendTask2 task = new SuspendTask2((VersionIdentifier) this.argument, continuation, 8);
                task.receiver = obj;
                return task;
            }
            case 10: {
                SuspendTask2 task = new SuspendTask2((String) this.argument, continuation, 10);
                task.receiver = obj;
                return task;
            }
            case 13: {
                SuspendTask2 task = new SuspendTask2((Function2) this.argument, continuation);
                task.receiver = obj;
                return task;
            }
            case 0:
                return new SuspendTask2((MiniAppStorageManager) this.receiver, (List<ProjectCasMetadata>) this.argument, continuation, 0);
            case 1:
                return new SuspendTask2((MiniAppStorageManager) this.receiver, (String) this.argument, continuation, 1);
            case 2:
                return new SuspendTask2((SCELoadManager) this.receiver, (String) this.argument, continuation, 2);
            case 3:
                return new SuspendTask2((H5GameActivity) this.receiver, (ActivityLazyInit) this.argument, continuation, 3);
            case 4:
                return new SuspendTask2((H5GameActivity) this.receiver, (IH5GameLoadResult) this.argument, continuation, 4);
            case 5:
                return new SuspendTask2((InstantGameActivity) this.receiver, (IInstantGameLoadResult) this.argument, continuation, 5);
            case 7:
                return new SuspendTask2((Command) this.receiver, (String) this.argument, continuation, 7);
            case 9:
                return new SuspendTask2((File) this.receiver, (List) this.argument, continuation, 9);
            case 11:
                return new SuspendTask2((Function0) this.receiver, (OnlineListener) this.argument, continuation, 11);
            case 12:
                return new SuspendTask2((Context) this.receiver, (TapHttpResponseError) this.argument, continuation, 12);
            default:
                return new SuspendTask2((LaunchArgs) this.receiver, (Activity) this.argument, continuation, 14);
        }
    }

    /**
     * Creates a new instance and runs its body. Indices 7, 10, 13 and 14 return the body's result.
     * Every other index discards it and returns the unit value.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.stateIndex) {
            case 6: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 8: {
                SuspendTask2 task = (SuspendTask2) create((BaseErrorState) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 10:
                return ((SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 13:
                return ((SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 0: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 2: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 3: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 4: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 5: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 7:
                return ((SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 9: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 11: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 12: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            default:
                return ((SuspendTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int stateIndex = this.stateIndex;
        Object value = null;
        Unit unit = Unit.INSTANCE;
        Object argument = this.argument;
        switch (stateIndex) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                // Entries for each listed project are evicted from the "dradabex-cas" folder under
                // the cache directory.
                File casDir = new File(((MiniAppStorageManager) this.receiver).context.getCacheDir(), "dradabex-cas");
                for (ProjectCasMetadata metadata : (List<ProjectCasMetadata>) argument) {
                    DradaBexHostNetwork.evictProjectCasEntries(casDir, metadata.projectId, metadata.version, metadata.key);
                }
                return unit;
            }
            case 1: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                MiniAppStorageManager manager = (MiniAppStorageManager) this.receiver;
                manager.registry.remove((String) argument);
                // The files directory is cleaned only when settings are not persistent. The
                // registry entry is removed either way.
                if (!manager.settings.isPersistent()) {
                    Set names = StorageCleaner.names;
                    File filesDir = manager.context.getFilesDir();
                    Intrinsics.checkNotNullExpressionValue(filesDir, "getFilesDir(...)");
                    StorageCleaner.clean(filesDir);
                }
                return unit;
            }
            case 2: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                ((SCELoadManager) this.receiver).load((String) argument);
                return unit;
            }
            case 3: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                H5GameActivity activity = (H5GameActivity) this.receiver;
                wo1[] properties = H5GameActivity.$$delegatedProperties;
                activity.log("onNewIntent", "WebView cleared, restarting game load process");
                ((ActivityLazyInit) argument).invoke();
                return unit;
            }
            case 4: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                H5GameActivity activity = (H5GameActivity) this.receiver;
                IH5GameLoadResult loadResult = (IH5GameLoadResult) argument;
                String message = MiscUtils.concat("onLoadResultReturn , orientation: ", loadResult.getDeviceOrientation());
                wo1[] properties = H5GameActivity.$$delegatedProperties;
                activity.log(message, null);
                activity.loadResult = loadResult;
                activity.applyLoadResult();
                return unit;
            }
            case 5: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                InstantGameActivity activity = (InstantGameActivity) this.receiver;
                InstantGameRunnable delayedTask = activity.delayedTask;
                Handler handler = activity.handler;
                PageListenerManager manager = activity.pageListenerManager;
                GameLog.debug(activity, "onLoadResultReturn");
                IInstantGameLoadResult loadResult = (IInstantGameLoadResult) argument;
                // Success needs both isLoadSuccess and a non-empty file path. Any other result
                // falls through to the error toast. onLoadEnd is reported on both paths.
                if (loadResult.isLoadSuccess()) {
                    String loadedGameFilePath = loadResult.getLoadedGameFilePath();
                    if (loadedGameFilePath != null && loadedGameFilePath.length() != 0) {
                        String gameFilePath = loadResult.getLoadedGameFilePath();
                        InstantGameAdProvider companion = InstantGameActivity.Companion;
                        activity.gameFilePath.setValue(activity, InstantGameActivity.$$delegatedProperties[3], gameFilePath);
                        activity.runAction(new InstantGameAction(activity, 11));
                        manager.onLoadEnd(loadResult);
                        Gson gson = LaunchReporter.gson;
                        LaunchReporter.report(activity, activity.getGameId(), (LaunchConfig) ((hq1) activity.launchConfig).getValue());
                        ActivityExtensionsKt.setActivityTaskIconAndName(activity, loadResult.getLoadedGameName(),
                                loadResult.getLoadedGameIcon());
                        // The delayed task is scheduled only in debug or develop mode. Removing it
                        // first keeps a single pending copy, which runs 5000 ms later.
                        if (!activity.isDebugMode() && !loadResult.isDevelopMode()) {
                            return unit;
                        }
                        handler.removeCallbacks(delayedTask);
                        handler.postDelayed(delayedTask, 5000L);
                        return unit;
                    }
                }
                manager.onLoadEnd(loadResult);
                InstantGameActivity.showLoadError(activity, activity.getString(R.string.ig_error_download_failed));
                return unit;
            }
            case 6: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                CoroutineScope scope = (CoroutineScope) this.receiver;
                LifecycleCoroutineScopeImpl impl = (LifecycleCoroutineScopeImpl) argument;
                tq1 lifecycle = impl.a;
                // impl is added as an observer only when the lifecycle state is at or above
                // INITIALIZED.
                if (((androidx.lifecycle.a) lifecycle).d.compareTo(sq1.INITIALIZED) >= 0) {
                    lifecycle.a(impl);
                } else {
                    tq0.i(scope.getContext(), null);
                }
                return unit;
            }
            case 7: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                CommandDispatcher dispatcher = CommandDispatcher.INSTANCE;
                Command command = (Command) this.receiver;
                String payload = (String) argument;
                Intrinsics.checkNotNullParameter(command, "command");
                CommandExecutor executor = CommandDispatcher.executor;
                CommandTarget target = command.target;
                // The command's target supplies module and action. The executor's result goes
                // through complete, which is what this body returns.
                return CommandDispatcher.complete(command, executor.execute(payload, target.module, target.action));
            }
            case 8: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                BaseErrorState state = (BaseErrorState) this.receiver;
                AppLog.logger.debug("MiniAppDownloadManager", "Observed state for " + (VersionIdentifier) argument + ": " + state);
                return unit;
            }
            case 9: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                HostBridge.handleFiles((File) this.receiver, (List) argument);
                return unit;
            }
            // Fetches url and parses the body into a ResourceContentBean. The returned y43 holds
            // the bean, null for a failed status or empty body, or the caught failure.
            case 10: {
                LogSink logger = AppLog.logger;
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                CoroutineScope scope = (CoroutineScope) this.receiver;
                String url = (String) argument;
                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = ((kn2) MiniAppHttp.client.getValue()).b(request).f();
                    try {
                        if (response.p) {
                            ResponseBody body = response.body();
                            String content;
                            if (body != null) {
                                content = body.string();
                            } else {
                                content = null;
                            }
                            if (content != null && content.length() != 0) {
                                value = (ResourceContentBean) MiniAppHttp.json.parse(content, ResourceContentBean.class);
                            }
                        } else {
                            // A failed status only logs the code. value stays null, so the result
                            // holds null rather than a failure.
                            logger.error("MiniAppRequest", "getResourceIndex failed with code: " + response.code());
                        }
                    } catch (Throwable e) {
                        // closes the response, keeping the original failure
                        vn.d(response, e);
                        throw e;
                    }
                    // The response is also closed on the normal path, after the body is read.
                    response.close();
                } catch (Throwable e) {
                    // Any throwable becomes the result instead of escaping, including one thrown
                    // while building the request from a bad url.
                    value = ResultKt.createFailure(e);
                }
                Throwable error = y43.a(value);
                if (error != null) {
                    logger.error("MiniAppRequest", "getResourceIndex failed", error);
                }
                return new y43(value);
            }
            case 11: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                ((Function0) this.receiver).invoke();
                NetworkMonitor monitor = NetworkMonitor.INSTANCE;
                OnlineListener listener = (OnlineListener) argument;
                Intrinsics.checkNotNullParameter(listener, "netObserver");
                NetworkMonitor.listeners.remove(listener);
                return unit;
            }
            case 12: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                Context context = (Context) this.receiver;
                // A null context skips the toast, and the error is dropped.
                if (context != null) {
                    TapToast.show(context, ((TapHttpResponseError) argument).getMsg());
                }
                return unit;
            }
            // Starts argument in a new coroutine with start mode UNDISPATCHED, reusing the current
            // context's interceptor, then waits on deferred.
            case 13: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                CoroutineContext context = ((CoroutineScope) this.receiver).getContext();
                wn2 key = wn2.e;
                d60 element = context.a0(key);
                Intrinsics.checkNotNull(element);
                p50 interceptor = (p50) element;
                Object outcome = interceptor;
                o10 deferred = l72.c();
                r60 start = r60.UNDISPATCHED;
                ny block = new ny(deferred, (Function2) argument, null);
                CoroutineContext newContext = vn.j(om0.a, interceptor, true);
                jc0 defaultDispatcher = eg0.a;
                // eg0.a is added only when newContext is not already eg0.a and has no element
                // under key.
                CoroutineContext finalContext = newContext != defaultDispatcher && newContext.a0(key) == null ? newContext.W(defaultDispatcher) : newContext;
                r60 defaultStart = r60.DEFAULT;
                m0 coroutine = new nj3(finalContext, true);
                coroutine.d0(start, coroutine, block);
                // An InterruptedException does not end the wait; the loop calls tq0.i0 again. If
                // the loop condition fails first, deferred.A() is returned instead.
                while (!deferred.K()) {
                    try {
                        // lets the checked InterruptedException be caught below
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        outcome = tq0.i0(interceptor, new z5(deferred, null, 2));
                    } catch (InterruptedException e) {
                        continue;
                    }
                    return outcome;
                }
                outcome = deferred.A();
                return outcome;
            }
            default: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                LaunchArgs args = (LaunchArgs) this.receiver;
                // The update dialog is shown only when launch arguments exist.
                if (args != null) {
                    Context context = AppGlobals.applicationContext;
                    // A missing application context ends here with an exception, before any dialog
                    // is shown.
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                        throw null;
                    }
                    String title = context.getString(R.string.miniapp_runtime_update);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    String message = context.getString(R.string.minisdk_update_tips);
                    String confirmText = context.getString(R.string.minisdk_go_update);
                    UpdateCallback callback = new UpdateCallback(args);
                    // args must be a DefaultLaunchArgs. The cast sits outside the try, so only
                    // failures inside showDialog are swallowed.
                    DefaultLaunchArgs launchArgs = (DefaultLaunchArgs) args;
                    try {
                        DialogHost host = launchArgs.dialogHost;
                        // A null dialog host skips the dialog without any error.
                        if (host != null) {
                            host.showDialog(message, title, confirmText, false, callback);
                        }
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                }
                Activity activity = (Activity) argument;
                // With an activity, a PendingLaunchTask is launched and the activity is returned.
                // Otherwise the result is null.
                if (activity != null) {
                    tq0.O(AppScopes.get(), null, new PendingLaunchTask(2, null, 3), 3);
                    value = activity;
                }
                return value;
            }
        }
    }
}
