package unnamed;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** Hands a loaded module to its callback on the main thread; the kind names the load path. */
public final class ModuleDeliveryTask implements Runnable {
    public final LoadCallback callback;
    public final WasmModule module;
    public final int kind;

    public ModuleDeliveryTask(LoadCallback callback, WasmModule module, int kind) {
        this.callback = callback;
        this.module = module;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DirichletRuntime.deliverCachedModule(callback, module);
                break;
            case 1:
                DirichletRuntime.deliverLoadedModule(callback, module);
                break;
            case 2:
                DirichletRuntime.deliverModule(callback, module);
                break;
            case 3:
                DirichletRuntime.deliverReadyModule(callback, module);
                break;
            case 4:
                DirichletRuntime.deliverResolvedModule(callback, module);
                break;
            default:
                DirichletRuntime.deliverDeliveredModule(callback, module);
                break;
        }
    }
}
