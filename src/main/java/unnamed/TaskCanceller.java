package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Takes a step that the launcher's keep-alive timer posted (through FirstFrameWatchdog kind 0) off
 * the launcher's main handler again.
 */
public final class TaskCanceller implements Function1 {
    public final int kind;
    public final HomeLaunchManager manager;

    public TaskCanceller(HomeLaunchManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object task) {
        manager.mainHandler.removeCallbacks((Runnable) task);
        return Unit.INSTANCE;
    }
}
