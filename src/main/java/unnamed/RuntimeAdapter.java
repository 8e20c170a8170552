package unnamed;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/**
 * Adapts the runtime to the notice dispatcher by delegating each call to it unchanged.
 */
public final class RuntimeAdapter implements com.tapsdk.tapad.group.ads.NoticeDispatcher {
    public final DirichletRuntime runtime;

    public RuntimeAdapter(DirichletRuntime dirichletRuntime) {
        this.runtime = dirichletRuntime;
    }

    @Override 
    public boolean dispatch(Runnable runnable) {
        return com.tapsdk.tapad.group.ads.NoticeReporter.runOrQueue(this.runtime, runnable);
    }
}
