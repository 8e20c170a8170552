/*
 * Controls a game container activity from inside an Android app process. install runs at most once
 * per process: it resolves the process name and, only when that name is non-empty and differs from
 * the package name, stores the app context and id, registers activity-lifecycle and component
 * callbacks on the Application, and binds an endpoint through HostBridge with the shared
 * sessionTracker. finishInstantGame ends an activity's task and, for the container activity class,
 * keeps a weak reference to it and posts a delayed follow-up on the main thread. parseLaunchParams
 * and buildResultBundle turn intent extras and outcomes into typed values.
 */
package unnamed;

import kotlin.text.StringsKt;

import kotlin.text.Charsets;

import kotlin.io.FilesKt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.ResultKt;

public final class InstantGameContainer {
    public static volatile boolean callbacksRegistered;
    public static volatile boolean initialized;
    public static volatile boolean started;
    public static volatile ControllerAdapter hostBridge;
    public static volatile Context appContext;
    public static volatile String hostId = "";
    public static final LiteGameContainerStub sessionTracker = new LiteGameContainerStub();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak reference to the container activity last passed to finishInstantGame, set before
     * finishing and cleared again if finishing throws; being weak, it does not keep a finished
     * activity alive.
     */
    public static volatile WeakReference activityRef;

    /**
     * Packs an outcome as a Bundle under the keys matched, ok and reason.
     */
    public static Bundle buildResultBundle(String reason, boolean matched, boolean ok) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("matched", matched);
        bundle.putBoolean("ok", ok);
        bundle.putString("reason", reason);
        return bundle;
    }

    public static boolean finishInstantGame(Activity activity) {
        Object result;
        // Exact, case-sensitive match on the class name; only that container activity gets the
        // weak reference and the delayed follow-up.
        boolean isInstantGame = StringsKt.equals(activity.getClass().getName(), "com.taptap.instantgame.container.InstantGameActivity", false);
        if (isInstantGame) {
            activityRef = new WeakReference(activity);
        }
        // A failure of finishAndRemoveTask is captured as an Failure result instead of propagating.
        try {
            activity.finishAndRemoveTask();
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Throwable error = (result instanceof Failure ? ((Failure) result).exception : null);
        if (error != null) {
            Log.w("NshGame", "container_control_stop_failed:" + error.getClass().getSimpleName());
        }
        // True whenever finishAndRemoveTask did not throw, whether or not the activity is the
        // container class.
        boolean finished = !(result instanceof Failure);
        if (!isInstantGame || (result instanceof Failure)) {
            if (isInstantGame) {
                activityRef = null;
            }
        } else {
            // The runnable also holds the activity only weakly, and runs 1500 ms later on the main
            // thread.
            mainHandler.postDelayed(new FinishActivityRunnable(new WeakReference(activity), 1), 1500L);
        }
        return finished;
    }

    public static void install(Context context, String processName, String id) {
        Object unit = Unit.INSTANCE;
        if (initialized) {
            return;
        }
        // Set before any work, so later calls return at once even when this call bails out early
        // or runs in the main process.
        initialized = true;
        Context applicationContext = context.getApplicationContext();
        // An empty processName means resolve it: Application.getProcessName on API 28 and later,
        // then /proc/self/cmdline with NUL and newline trimmed, then the package name; a non-empty
        // argument is used as given.
        if (processName.length() == 0) {
            processName = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Object processResult;
                try {
                    processResult = Application.getProcessName();
                } catch (Throwable th) {
                    processResult = ResultKt.createFailure(th);
                }
                if (processResult instanceof Failure) {
                    processResult = null;
                }
                processName = (String) processResult;
            }
            if (processName == null) {
                // fall back to the process name from /proc, then to the package name
                Object cmdlineResult;
                try {
                    String cmdline = FilesKt.readText(new File("/proc/self/cmdline"), Charsets.UTF_8);
                    cmdlineResult = StringsKt.trim(cmdline, new char[]{0, '\n'});
                } catch (Throwable th) {
                    cmdlineResult = ResultKt.createFailure(th);
                }
                processName = (String) (cmdlineResult instanceof Failure ? null : cmdlineResult);
                if (processName != null) {
                    if (processName.length() <= 0) {
                        processName = null;
                    }
                    if (processName == null) {
                        processName = applicationContext.getPackageName();
                    }
                } else {
                    processName = applicationContext.getPackageName();
                }
            }
        }
        String packageName = applicationContext.getPackageName();
        // Eager only for a named secondary process, e.g. process "app:game" with package "app"; an
        // empty name or one equal to the package name defers, and then install does nothing
        // further.
        InitMode initMode = ((processName.length() == 0 || processName.equals(packageName)) ? InitMode.MAIN_DEFERRED : InitMode.CONTAINER_EAGER) == InitMode.CONTAINER_EAGER ? InitMode.CONTAINER_EAGER : InitMode.MAIN_DEFERRED;
        if (initMode != InitMode.MAIN_DEFERRED) {
            appContext = applicationContext;
            hostId = id;
            // Registration needs an Application; any other application context logs and returns
            // with appContext and hostId already set.
            Application application = applicationContext instanceof Application ? (Application) applicationContext : null;
            if (application == null) {
                Log.w("NshGame", "container_control_install_failed:no_application");
                return;
            }
            ContainerLifecycleCallbacks containerLifecycleCallbacks = new ContainerLifecycleCallbacks(applicationContext);
            Object lifecycleResult = unit;
            try {
                application.registerActivityLifecycleCallbacks(containerLifecycleCallbacks);
            } catch (Throwable th) {
                lifecycleResult = ResultKt.createFailure(th);
            }
            // A failing registration is only logged; the trim callbacks and the endpoint binding
            // still proceed.
            Throwable lifecycleError = (lifecycleResult instanceof Failure ? ((Failure) lifecycleResult).exception : null);
            if (lifecycleError != null) {
                Log.w("NshGame", "container_control_callbacks_failed:" + lifecycleError.getClass().getSimpleName());
            }
            ComponentTrimCallbacks componentTrimCallbacks = new ComponentTrimCallbacks(applicationContext);
            Object trimResult = unit;
            try {
                application.registerComponentCallbacks(componentTrimCallbacks);
            } catch (Throwable th) {
                trimResult = ResultKt.createFailure(th);
            }
            Throwable trimError = (trimResult instanceof Failure ? ((Failure) trimResult).exception : null);
            if (trimError != null) {
                Log.w("NshGame", "container_trim_callbacks_failed:" + trimError.getClass().getSimpleName());
            }
            HostBridge.bindEndpoint(applicationContext, processName, id, sessionTracker);
        }
    }

    public static LaunchSessionKey parseLaunchParams(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        String stringExtra = intent.getStringExtra("appId");
        if (stringExtra == null) {
            stringExtra = "";
        }
        String stringExtra2 = intent.getStringExtra("session_id");
        if (stringExtra2 == null) {
            stringExtra2 = "";
        }
        // Both appId and session_id must be present and non-empty, otherwise null; a missing
        // intent also gives null.
        if (stringExtra.length() == 0 || stringExtra2.length() == 0) {
            return null;
        }
        return new LaunchSessionKey(stringExtra, stringExtra2);
    }
}
