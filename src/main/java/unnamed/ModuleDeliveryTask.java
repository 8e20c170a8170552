/*
 * Runnable that forwards its stored runtime callback and module to one of six static
 * DirichletRuntime delivery methods, chosen by taskId when run is called. It holds no other state,
 * so one instance can be posted to any executor and run without further setup.
 */
package unnamed;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * Runs one of the runtime's module delivery steps, selected by the task id.
 */
public final class ModuleDeliveryTask implements Runnable {
    public final int taskId;
    public final LoadCallback runtime;
    public final WasmModule module;

    public ModuleDeliveryTask(LoadCallback iDirichletRuntime, WasmModule dirichletModule, int taskId) {
        this.taskId = taskId;
        this.runtime = iDirichletRuntime;
        this.module = dirichletModule;
    }

    @Override
    public final void run() {
        // Ids 0 to 4 each select a specific delivery method. Any other value, including negatives,
        // goes to deliverModule.
        switch (this.taskId) {
            case 0:
                DirichletRuntime.deliverResolvedModule(this.runtime, this.module);
                return;
            case 1:
                DirichletRuntime.deliverDeliveredModule(this.runtime, this.module);
                return;
            case 2:
                DirichletRuntime.deliverReadyModule(this.runtime, this.module);
                return;
            case 3:
                DirichletRuntime.deliverLoadedModule(this.runtime, this.module);
                return;
            case 4:
                DirichletRuntime.deliverCachedModule(this.runtime, this.module);
                return;
            default:
                DirichletRuntime.deliverModule(this.runtime, this.module);
                return;
        }
    }
}
