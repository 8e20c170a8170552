package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** The exit guard's wait for the core module: it goes on with the module, or reports the runtime unavailable. */
public final class RuntimeLoadCallback implements LoadCallback {
    public final RewardExitGuard guard;
    public final DirichletRuntime runtime;

    public RuntimeLoadCallback(RewardExitGuard guard, DirichletRuntime runtime) {
        this.guard = guard;
        this.runtime = runtime;
    }

    @Override
    public void onLoaded(WasmModule module) {
        this.guard.onModuleLoaded(this.runtime, module);
    }

    @Override
    public void onFailure(Exception error) {
        this.guard.reportFailure("signed Core runtime is unavailable");
    }
}
