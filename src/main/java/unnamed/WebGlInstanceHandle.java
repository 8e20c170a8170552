/*
 * Controls stopping one WebGL instant game run. The started flag records that stop has been
 * requested, and ready chooses how the stop happens. Before ready, stop only cancels the attached
 * listener job; once ready, it asks the host bridge to stop the game and falls back to the
 * controller proxy. attachListener and stop share the same lock, so a listener attached after stop
 * is cancelled at once.
 */
package unnamed;

import kotlin.Result;

import kotlinx.coroutines.Job;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.util.Log;

import com.taptap.instantgame.capability.dependency.controller.InstantGameControllerProxy;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

public final class WebGlInstanceHandle implements Stoppable {
    /**
     * Set to true by the first stop() call and never reset in this class, which makes stop
     * one-shot.
     */
    public volatile boolean started;
    /**
     * Read by stop() to pick between cancelling the listener and stopping the worker; this class
     * never sets it.
     */
    public volatile boolean ready;
    public volatile Job listener;
    public final Context context;
    public final String taskId;
    public final String sessionId;

    public WebGlInstanceHandle(Context context, String taskId, String sessionId) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.taskId = taskId;
        this.sessionId = sessionId;
    }

    /**
     * Holding the same lock as stop() means a listener is either cancelled here, if stop already
     * ran, or cancelled later by stop.
     */
    public synchronized final void attachListener(final Job listener) {
        this.listener = listener;
        if (this.started) {
            listener.cancel(null);
        }
    }

    // 宿主路由未释放时停止 worker 中的游戏
    public final void stopWorker() {
        final String taskId = this.taskId;
        Object released;
        try {
            // Only a Boolean true result counts as the host having released the game.
            released = GameHostBridge.stopGame("INSTANT_WEBGL", taskId, this.sessionId);
        } catch (final Throwable e) {
            released = ResultKt.createFailure(e);
        }
        // A throwing stopGame, or any result other than true, counts as not released. The game
        // is stopped directly only then, and a stop failure is only logged.
        if (!(Boolean) (released instanceof Result.Failure ? Boolean.FALSE : released)) {
            Object stopResult;
            try {
                InstantGameControllerProxy.INSTANCE.stopInstantGame(this.context, taskId);
                stopResult = Unit.INSTANCE;
            } catch (final Throwable e) {
                stopResult = ResultKt.createFailure(e);
            }
            if (ResultWrapper.exceptionOrNull(stopResult) != null) {
                Log.w("NshGame", "webgl_stop_failed");
            }
        }
    }

    @Override
    public synchronized final void stop() {
        // Repeated calls return here, so neither the cancel nor the worker stop runs twice.
        if (this.started) {
            return;
        }
        this.started = true;
        // Reads the volatile flag once, so the branch taken stays consistent even if ready changes
        // meanwhile.
        final boolean ready = this.ready;
        if (!ready) {
            final Job listener2 = this.listener;
            if (listener2 != null) {
                listener2.cancel(null);
            }
        } else {
            this.stopWorker();
        }
    }
}
