package unnamed;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/**
 * Adapts the runtime to both interfaces by delegating each call to it unchanged.
 */
public final class RuntimeAdapter implements com.tapsdk.tapad.internal.runtime.bundle.l, com.tapsdk.tapad.group.ads.NoticeDispatcher {
    public final DirichletRuntime runtime;

    public RuntimeAdapter(DirichletRuntime dirichletRuntime) {
        this.runtime = dirichletRuntime;
    }

    @Override
    public int a(com.tapsdk.tapad.internal.runtime.bundle.c bundleEntry) {
        return this.runtime.a(bundleEntry);
    }

    @Override 
    public boolean dispatch(Runnable runnable) {
        return com.tapsdk.tapad.group.ads.NoticeReporter.runOrQueue(this.runtime, runnable);
    }
}
