package unnamed;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/**
 * Fails a module load on the main thread: kind 15 a security module with its cause, kind 16 a
 * bundle module the runtime refused.
 */
public final class LoadFailureTask implements Runnable {
    public final int kind;
    public final LoadCallback callback;
    public final String source;
    public final Object detail;

    public LoadFailureTask(LoadCallback callback, String source, Object detail, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.source = source;
        this.detail = detail;
    }

    @Override
    public final void run() {
        if (kind == 15) {
            DirichletRuntime.failSecurityLoadWithCause(callback, source, (Throwable) detail);
        } else {
            DirichletRuntime.failModuleLoad(callback, source, (String) detail);
        }
    }
}
