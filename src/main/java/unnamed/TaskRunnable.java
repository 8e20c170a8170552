/*
 * Packs several background jobs into one Runnable, where kind picks the work and the casts applied
 * to target, payload and extra. Kind 10 runs a StartupTaskRunner2 and resumes a coroutine
 * continuation with its result. Kind 13 sets a task description with a bitmap on an
 * SCEGameLauncher. Kind 19 runs a download task on an asset loader. Kind 14 broadcasts installed
 * game sizes and then unregisters a size callback. Any other kind does nothing.
 */
package unnamed;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.util.Log;


import java.util.HashMap;

import sdk.dradabex.embed.SCEUninstallService;

import xd.dradabex.game.SCEGameLauncher;
import kotlin.ResultKt;
import kotlin.Result.Failure;
import kotlin.coroutines.Continuation;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object target;
    public final Object payload;
    /** Kind 19: the asset task's state. */
    public Object extra;

    /**
     * Target and payload must have the types that the chosen kind casts them to in run; a mismatch
     * throws ClassCastException only when run executes.
     */
    public TaskRunnable(final int kind, Object target, final Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 10: {
                final Continuation continuation2 = (Continuation)this.target;
                final StartupTaskRunner2 startupTaskRunner2 = (StartupTaskRunner2)this.payload;
                Object o;
                try {
                    o = startupTaskRunner2.invoke();
                }
                catch (final Throwable t3) {
                    o = ResultKt.createFailure(t3);
                }
                // A failure is turned into null before resuming, so when the runner throws, the
                // continuation receives null rather than an exception.
                continuation2.resumeWith(!(o instanceof Failure) ? o : null);
                break;
            }

            // The bitmap is this task's target, and the launcher is the target field of the
            // payload.
            case 13:
                ((SCEGameLauncher)((TaskRunnable3)this.payload).target).setTaskDescription(new ActivityManager.TaskDescription("", (Bitmap)this.target));
                break;

            case 19:
                ((com.tapsdk.tapad.internal.runtime.AssetLoader) this.target).runTask(
                        (com.tapsdk.tapad.internal.runtime.DownloadTask) this.payload,
                        (com.tapsdk.tapad.internal.runtime.TaskState) this.extra);
                break;

            case 14: {
                final GameSizeCallback resultCallback3 = (GameSizeCallback)this.target;
                final UninstallServiceStub uninstallServiceStub = (UninstallServiceStub)this.payload;
                final SCEUninstallService service = uninstallServiceStub.service;
                try {
                    SCEUninstallService.broadcastGameSizes(service, SCEUninstallService.collectInstalledGameSizes(service));
                }
                catch (final Exception e) {
                    Log.e(service.logTag, "getAllGameSize error: " + e.getMessage());
                    // On any exception an empty map is still broadcast, so listeners always get an
                    // answer from this task.
                    SCEUninstallService.broadcastGameSizes(service, new HashMap<>());
                }
                finally {
                    // The finally block unregisters the callback whether or not collecting the
                    // sizes succeeded.
                    service.sizeCallbacks.unregister(resultCallback3);
                }
                break;
            }
        }
    }

    /**
     * The boolean only gives this constructor a separate signature and is not stored.
     */
    public TaskRunnable(final Object payload, final Object target, final int kind, final boolean unused) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Of the three constructors, only this one sets extra, which kind 19 needs.
     */
    public TaskRunnable(final Object target, final Object payload, final Object extra, final int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }
}
