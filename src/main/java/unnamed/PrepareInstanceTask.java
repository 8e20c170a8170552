/*
 * Captures a controller, runtime and module so the preparation can be queued as a Runnable and run
 * later, on whichever thread executes it.
 */
package unnamed;

import com.tapsdk.tapad.internal.RewardAdController;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** Kind 1: a rewarded ad controller prepares its core instance on the runtime's worker. */
public final class PrepareInstanceTask implements Runnable {
    public final RewardAdController controller;
    public final DirichletRuntime runtime;
    public final WasmModule module;
    public final int kind;

    public PrepareInstanceTask(RewardAdController controller, DirichletRuntime runtime, WasmModule module, int kind) {
        this.controller = controller;
        this.runtime = runtime;
        this.module = module;
        this.kind = kind;
    }

    @Override
    public void run() {
        // No checks are added here, so an exception from prepareInstance reaches the executing
        // thread.
        controller.prepareInstance(runtime, module);
    }
}
