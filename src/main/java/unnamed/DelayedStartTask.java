/*
 * Performs one delayed activity start for a reused process slot. When run, it first claims a
 * shared started flag, so only one of the competing paths that share that flag gets past it. It
 * then releases its PendingRelease slot, removes that slot from SceDradaBexManager.pendingReleases
 * and cancels the fallback runnable on the same handler. The intent is started only if the manager
 * still records a pending start for the same process, app and scene. If the start throws, the
 * pending slot is cleaned and the error is logged.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Result;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class DelayedStartTask implements Runnable{
    public final AtomicBoolean started;
    public final PendingRelease slot;
    public final Handler handler;
    public final Ref.ObjectRef fallback;
    public final String processName;
    public final String appId;
    public final String scene;
    public final Context context;
    public final Intent intent;


    public DelayedStartTask(AtomicBoolean started, PendingRelease slot, Handler handler, Ref.ObjectRef fallback, String processName, String appId, String scene, Context context, Intent intent) {
        this.started = started;
        this.slot = slot;
        this.handler = handler;
        this.fallback = fallback;
        this.processName = processName;
        this.appId = appId;
        this.scene = scene;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        Context context = this.context;
        Intent intent = this.intent;
        LogChannel logger2 = ContainerLog.c;
        String processName = this.processName;
        Intrinsics.checkNotNullParameter(processName, "$processName");
        // compareAndSet lets only the first caller move the flag from false to true; a later run,
        // or a run after another holder of the same flag won, does nothing.
        if (this.started.compareAndSet(false, true)) {
            SceDradaBexManager sceDradaBexManager = SceDradaBexManager.INSTANCE;
            PendingRelease pendingRelease = this.slot;
            // The slot's action is dropped only on its first release. The two-argument remove
            // deletes the map entry only while it still maps this process name to this exact slot,
            // so a newer slot for the same process stays.
            if (pendingRelease.released.compareAndSet(false, true)) {
                pendingRelease.action.set(null);
            }
            SceDradaBexManager.pendingReleases.remove(pendingRelease.processName, pendingRelease);
            Object fallbackRunnable = fallback.element;
            // fallback.element must be set before run, or this throws.
            if (fallbackRunnable == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fallbackRunnable");
                throw null;
            }
            Runnable runnable = (Runnable) fallbackRunnable;
            // Cancelling the fallback on the same handler keeps it from also firing after this
            // path has taken over the start.
            this.handler.removeCallbacks(runnable);
            String appId = this.appId;
            String scene = this.scene;
            // A start request that the manager no longer tracks for this process, app and scene is
            // stale and launches nothing.
            if (!sceDradaBexManager.isPendingFor(processName, appId, scene)) {
                logger2.i("SCEGameController", "skip stale delayed start, process=".concat(processName));
                return;
            }
            Object result;
            // A startActivity failure is captured as a Result.Failure value instead of
            // propagating, in the same way as Kotlin's runCatching.
            try {
                context.startActivity(intent);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            // After a failed start the pending slot for this process, app and scene is cleaned, so
            // it does not stay marked as pending.
            if (failure != null) {
                SceDradaBexManager.INSTANCE.cleanPendingSlot(processName, appId, scene);
                String message = failure.getMessage();
                logger2.e("SCEGameController",
                        MiscUtils.newBuilderFive("delayed start reused slot failed, appId=", appId, ", process=", processName, ", error=").append(message)
                        .toString());
            }
        }
    }

}
