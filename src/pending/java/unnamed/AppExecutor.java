/*
 * Executor that passes each runnable to the executor held by the SharedStore singleton, looked up
 * again on every call.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class AppExecutor implements Executor {
    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        SharedStore.getInstance().store.instance.execute(runnable);
    }
}
