/*
 * Adapts an ExecutorService to ReleasableExecutor: execute hands each runnable straight to it, and
 * release gives the executor to releaseAction instead of shutting it down here.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorWrapper implements ReleasableExecutor {

    public final Executor executor;
    public final MediaCodecHelper releaseAction;

    public ExecutorWrapper(ExecutorService executor, MediaCodecHelper releaseAction) {
        this.executor = executor;
        this.releaseAction = releaseAction;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }

    @Override
    public final void release() {
        this.releaseAction.accept(this.executor);
    }
}
