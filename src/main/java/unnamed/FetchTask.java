package unnamed;

import android.app.Activity;
import android.view.Window;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/**
 * Runnable of several call sites, picked by kind. Kinds 4 to 6 serve the ad runtime: 4 runs a
 * queued task on its worker, 5 fails a security module load, 6 loads the core module from its
 * bundle on the worker. Kind 25 ends a paused frame collector's scene. Kind 28 removes an H5 game's frame metrics listener (held in a Ref) from the
 * activity's window.
 */
public final class FetchTask implements Runnable {
    /** The core bundle's module entry. */
    private static final String CORE_ENTRY = "core.wasm";

    public final int kind;
    public final Object first;
    public final Object second;

    public FetchTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                ((DirichletRuntime) first).runSafely((Runnable) second);
                return;
            case 5:
                DirichletRuntime.failSecurityLoad((LoadCallback) first, (String) second);
                return;
            case 6:
                ((DirichletRuntime) first).loadModuleFromBundle("core", (LoadCallback) second, "core", CORE_ENTRY);
                return;
            case 25:
                // FrameMetricsCollector.pause on its work thread: the running scene ends without a
                // report (endScene skips it while paused) and collection stops.
                ((FrameMetricsCollector) first).endScene(System.nanoTime() / 1000L);
                return;
            case 28:
                ((Activity) first).getWindow().removeOnFrameMetricsAvailableListener(
                        (Window.OnFrameMetricsAvailableListener) ((kotlin.jvm.internal.Ref.ObjectRef) second).element);
                return;
            default:
                throw new IllegalStateException("unknown task kind " + kind);
        }
    }
}
