/*
 * Watches activity lifecycle events to bind the game container to its host, keeping the link in
 * static fields of InstantGameContainer (activityRef, hostBridge, started, callbacksRegistered).
 * onActivityCreated picks out a container activity by class name and wraps it weakly in a
 * ControllerAdapter stored as hostBridge. It then pushes the launch and session ids to HostBridge.
 * Resume, pause and stop act only when the activity is the one that bridge holds.
 * onActivityDestroyed undoes the binding, sends empty ids and may post a follow-up task on the
 * main handler, while SCE activities also hand their intent extras to GameIconCache before and
 * during creation.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.internal.Intrinsics;

public final class ContainerLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Application context passed to HostBridge.updateSessionBinder on attach and detach.
     */
    public final Context context;

    public ContainerLifecycleCallbacks(Context context) {
        this.context = context;
    }

    /**
     * Runs before the activity's own onCreate; only SCE container activities have their extras
     * applied and reported through GameIconCache, and a missing intent passes null extras.
     */
    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Handler handler = InstantGameContainer.mainHandler;
        // Case-sensitive prefix test, so any class whose name starts with this string counts.
        if (!StringsKt.startsWith(activity.getClass().getName(), "com.taptap.scegame.container.SCEDradaBexActivity", false)) {
            return;
        }
        Intent intent = activity.getIntent();
        GameIconCache.applyExtras(activity, intent != null ? intent.getExtras() : null);
        AtomicLong atomicLong = GameIconCache.sequence;
        Intent intent2 = activity.getIntent();
        GameIconCache.reportGameIcon(intent2 != null ? intent2.getExtras() : null);
    }

    /**
     * The SCE and instant-game classes match by name prefix, the H5 class only by exact name; any
     * other activity is ignored.
     */
    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Handler handler = InstantGameContainer.mainHandler;
        String name = activity.getClass().getName();
        if (StringsKt.startsWith(name, "com.taptap.scegame.container.SCEDradaBexActivity", false) || name.equals("com.taptap.h5game.container.H5GameActivity") || StringsKt.startsWith(name, "com.taptap.instantgame.container.InstantGameActivity", false)) {
            // Drops the previously tracked activity reference before the new bridge is installed.
            InstantGameContainer.activityRef = null;
            if (StringsKt.startsWith(activity.getClass().getName(), "com.taptap.scegame.container.SCEDradaBexActivity", false)) {
                Intent intent = activity.getIntent();
                GameIconCache.applyExtras(activity, intent != null ? intent.getExtras() : null);
                AtomicLong atomicLong = GameIconCache.sequence;
                Intent intent2 = activity.getIntent();
                GameIconCache.reportGameIcon(intent2 != null ? intent2.getExtras() : null);
            }
            // A null result leaves the session binder untouched, but the bridge is still attached.
            LaunchSessionKey parseLaunchParams = InstantGameContainer.parseLaunchParams(activity);
            // The weak reference lets the activity be collected while the bridge still exists;
            // later callbacks compare against get(), which then returns null.
            InstantGameContainer.hostBridge = new ControllerAdapter(new WeakReference(activity));
            // Reset so that the first resume of this activity sets the flag again.
            InstantGameContainer.callbacksRegistered = false;
            if (parseLaunchParams != null) {
                HostBridge.updateSessionBinder(this.context, parseLaunchParams.launchId, parseLaunchParams.sessionId);
            }
            Log.i("NshGame", "container_control:attached=true");
        }
    }

    /**
     * Identity checks decide what to clear: activityRef only when it held this activity, and the
     * bridge, started flag and session ids only when the bridge wraps this activity.
     */
    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Reference<Activity> reference = InstantGameContainer.activityRef;
        boolean isContainerActivity = false;
        // A cleared weak reference yields null, which never equals the non-null activity.
        Activity trackedActivity = reference != null ? (Activity) reference.get() : null;
        if (trackedActivity == activity) {
            isContainerActivity = true;
        }
        if (isContainerActivity) {
            Handler handler = InstantGameContainer.mainHandler;
            InstantGameContainer.activityRef = null;
        }
        ControllerAdapter adapter = InstantGameContainer.hostBridge;
        if (adapter != null && ((Activity) ((WeakReference) adapter.value).get()) == activity) {
            Handler handler2 = InstantGameContainer.mainHandler;
            InstantGameContainer.hostBridge = null;
            InstantGameContainer.started = false;
            HostBridge.updateSessionBinder(this.context, "", "");
            Log.i("NshGame", "container_control:attached=false");
        }
        // Posted only when the destroyed activity was the tracked one and no bridge remains,
        // whether cleared just above or already null; a bridge bound to another activity
        // suppresses it.
        if (isContainerActivity && InstantGameContainer.hostBridge == null) {
            InstantGameContainer.mainHandler.post(new GameTaskRunnable(14));
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    /**
     * A null bridge yields null here and never matches the resumed activity.
     */
    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ControllerAdapter bridge = InstantGameContainer.hostBridge;
        if ((bridge != null ? (Activity) ((WeakReference) bridge.value).get() : null) == activity) {
            Handler handler = InstantGameContainer.mainHandler;
            InstantGameContainer.started = true;
            // Set on the first resume after each onActivityCreated binding, which resets it to
            // false.
            if (!InstantGameContainer.callbacksRegistered) {
                InstantGameContainer.callbacksRegistered = true;
                // The "lite-crash-maps" daemon (CleanupTask kind 7) is left out: see DROPPED-CASES.md.
            }
        }
    }

    /**
     * Pause and stop both clear started only for the bridged activity; the extra check covers a
     * bridge whose value is null.
     */
    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ControllerAdapter bridge = InstantGameContainer.hostBridge;
        Reference reference;
        Activity current;
        if (bridge != null && (reference = (WeakReference) bridge.value) != null) {
            current = (Activity) reference.get();
        } else {
            current = null;
        }
        if (current == activity) {
            Handler handler = InstantGameContainer.mainHandler;
            InstantGameContainer.started = false;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ControllerAdapter bridge = InstantGameContainer.hostBridge;
        Reference reference;
        Activity current;
        if (bridge != null && (reference = (WeakReference) bridge.value) != null) {
            current = (Activity) reference.get();
        } else {
            current = null;
        }
        if (current == activity) {
            Handler handler = InstantGameContainer.mainHandler;
            InstantGameContainer.started = false;
        }
    }

    /**
     * Only the Kotlin null checks run here.
     */
    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(bundle, "outState");
    }
}
