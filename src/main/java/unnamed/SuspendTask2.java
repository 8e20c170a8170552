/*
 * Holds several unrelated coroutine bodies in one class, picked by stateIndex: evicting cached
 * project entries, starting a load, logging an observed state, running a callback and
 * unregistering a network listener, showing an error toast, and showing an update dialog before
 * returning an activity. create builds a fresh instance bound to the given continuation, and
 * invoke calls create and then runs invokeSuspend on the new instance. argument is fixed when the
 * instance is built. receiver comes from the constructor, except for index 8, where create assigns
 * the value it is given. No branch suspends: each body calls throwOnFailure and then runs to
 * completion in one pass.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.taptap.instantgame.capability.dependency.utils.TapToast;
import com.taptap.instantgame.net.bean.TapHttpResponseError;
import com.taptap.lite.R;
import com.taptap.scegame.container.network.DradaBexHostNetwork;

import java.io.File;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

/**
 * stateIndex selects the body. argument and receiver hold its inputs, cast to the types that the
 * selected branch expects.
 */
public final class SuspendTask2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int stateIndex;
    public final Object argument;
    /**
     * Not final because create, for index 8, assigns it after constructing the new instance.
     */
    public Object receiver;

    /**
     * Used by index 8, whose receiver arrives later through create.
     */
    public SuspendTask2(Object argument, Continuation continuation, int stateIndex) {
        super(2, continuation);
        this.stateIndex = stateIndex;
        this.argument = argument;
    }

    /**
     * Used for every index whose receiver is known when the task is built.
     */
    public SuspendTask2(Object receiver, Object argument, Continuation continuation, int stateIndex) {
        super(2, continuation);
        this.stateIndex = stateIndex;
        this.receiver = receiver;
        this.argument = argument;
    }

    /**
     * Builds the fresh instance that actually runs. For 8 the passed value becomes the
     * receiver. For the other indices value is ignored and the current receiver is carried over. Any
     * unlisted index maps to 14.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.stateIndex) {
            case 8: {
                SuspendTask2 task = new SuspendTask2((VersionIdentifier) this.argument, continuation, 8);
                task.receiver = value;
                return task;
            }
            case 0:
                return new SuspendTask2((MiniAppStorageManager) this.receiver, (List<ProjectCasMetadata>) this.argument, continuation, 0);
            case 2:
                return new SuspendTask2((SCELoadManager) this.receiver, (String) this.argument, continuation, 2);
            case 11:
                return new SuspendTask2((Function0) this.receiver, (OnlineListener) this.argument, continuation, 11);
            case 12:
                return new SuspendTask2((Context) this.receiver, (TapHttpResponseError) this.argument, continuation, 12);
            default:
                return new SuspendTask2((LaunchArgs) this.receiver, (Activity) this.argument, continuation, 14);
        }
    }

    /**
     * Creates a new instance and runs its body. Index 14 returns the body's result.
     * Every other index discards it and returns the unit value.
     */
    @Override
    public final Object invoke(Object value, Object completion) {
        switch (this.stateIndex) {
            case 8: {
                // For index 8 the incoming value is cast to the observed state, which create
                // stores as receiver so that invokeSuspend can log it.
                SuspendTask2 task = (SuspendTask2) create((BaseErrorState) value, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 0: {
                // The scope passed as value is ignored by create for this index; only the carried
                // receiver and argument reach the new task.
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) value, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 2: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) value, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 11: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) value, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 12: {
                SuspendTask2 task = (SuspendTask2) create((CoroutineScope) value, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            default:
                // The value handed back is whatever invokeSuspend's default branch returns: the
                // activity argument, or null when there is none.
                return ((SuspendTask2) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The COROUTINE_SUSPENDED locals in each branch are never returned, since no branch
        // suspends.
        int stateIndex = this.stateIndex;
        Object value = null;
        Unit unit = Unit.INSTANCE;
        Object argument = this.argument;
        switch (stateIndex) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows an exception carried in the resumption result before any eviction
                // starts.
                ResultKt.throwOnFailure(result);
                // Entries for each listed project are evicted from the "dradabex-cas" folder under
                // the cache directory.
                File casDir = new File(((MiniAppStorageManager) this.receiver).context.getCacheDir(), "dradabex-cas");
                // Evicts in list order, passing each project's id, version and client hashes; an
                // empty list evicts nothing.
                for (ProjectCasMetadata metadata : (List<ProjectCasMetadata>) argument) {
                    DradaBexHostNetwork.evictProjectCasEntries(casDir, metadata.projectId, metadata.version, metadata.clientHashes);
                }
                return unit;
            }
            case 2: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                ((SCELoadManager) this.receiver).load();
                return unit;
            }
            case 8: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                BaseErrorState state = (BaseErrorState) this.receiver;
                // Logs at debug level under the download-manager tag, combining the version
                // argument with the state stored by create.
                AppLog.logger.d("MiniAppDownloadManager", "Observed state for " + (VersionIdentifier) argument + ": " + state, null);
                return unit;
            }
            case 11: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                ((Function0) this.receiver).invoke();
                NetworkMonitor monitor = NetworkMonitor.INSTANCE;
                OnlineListener listener = (OnlineListener) argument;
                // A null listener throws here, with the parameter named netObserver, before
                // anything is removed.
                Intrinsics.checkNotNullParameter(listener, "netObserver");
                NetworkMonitor.listeners.remove(listener);
                return unit;
            }
            case 12: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                Context context = (Context) this.receiver;
                // A null context skips the toast without any error.
                if (context != null) {
                    TapToast.show(context, ((TapHttpResponseError) argument).getMsg());
                }
                return unit;
            }
            default: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                LaunchArgs args = (LaunchArgs) this.receiver;
                if (args != null) {
                    // The application context must already be set, or this throws an
                    // uninitialized-property error naming applicationContext.
                    Context context = AppContextHolder.appContext;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                        throw null;
                    }
                    // The dialog text comes from three string resources, and only the title is
                    // checked for null.
                    String title = context.getString(R.string.miniapp_runtime_update);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    String message = context.getString(R.string.minisdk_update_tips);
                    String confirmText = context.getString(R.string.minisdk_go_update);
                    UpdateCallback callback = new UpdateCallback(args);
                    // args must be a LaunchTaskBinder. The cast sits outside the try, so only
                    // failures inside the dialog call are swallowed.
                    LaunchTaskBinder launchArgs = (LaunchTaskBinder) args;
                    try {
                        ILoadProxy host = launchArgs.delegate;
                        // A null load proxy skips the dialog without any error.
                        if (host != null) {
                            // The false flag and the callback built from args are passed straight
                            // to the host.
                            host.requestMiniAppPackage(message, title, confirmText, false, callback);
                        }
                    } catch (Throwable e) {
                        // The failure is wrapped and discarded, so a dialog error does not stop
                        // the activity from being returned below.
                        ResultKt.createFailure(e);
                    }
                }
                // Reached whether or not args was null.
                Activity activity = (Activity) argument;
                // With an activity, the activity is returned. Otherwise the result is null. (The
                // task launched here, PendingLaunchTask kind 3, is in no file of this build.)
                if (activity != null) {
                    value = activity;
                }
                return value;
            }
        }
    }
}
