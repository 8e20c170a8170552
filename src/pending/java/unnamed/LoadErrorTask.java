package unnamed;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/**
 * Runnable of several call sites, picked by kind. Kind 4 fails a bundle module load with its
 * cause, on the main thread.
 */
public final class LoadErrorTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public LoadErrorTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                DirichletRuntime.failModuleLoadWithCause((LoadCallback) first, (String) second, (String) third, (Throwable) fourth);
                return;
            default:
                throw new IllegalStateException("unknown task kind " + kind);
        }
    }
}
