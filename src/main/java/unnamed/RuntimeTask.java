package unnamed;

import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.selfrender.SplashSelfRenderer;

/**
 * The self-rendered splash's runtime steps: kind 20 prepares its core instance on the runtime
 * worker, 18 presents the splash once the core accepted it.
 */
public final class RuntimeTask implements Runnable {
    public final SplashSelfRenderer renderer;
    public final DirichletRuntime runtime;
    public final Object target;
    public final int kind;

    public RuntimeTask(SplashSelfRenderer renderer, DirichletRuntime runtime, Object target, int kind) {
        this.renderer = renderer;
        this.runtime = runtime;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 18) {
            renderer.presentSplash(runtime, (CoreAdInstance) target);
        } else {
            renderer.prepareInstance(runtime, (WasmModule) target);
        }
    }
}
