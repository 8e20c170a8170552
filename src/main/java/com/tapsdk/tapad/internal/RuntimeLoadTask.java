package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** The core module's load for a rewarded ad: the instance is prepared on the runtime's worker. */
public final class RuntimeLoadTask implements LoadCallback {
    public final RewardAdController controller;
    public final DirichletRuntime runtime;

    public RuntimeLoadTask(RewardAdController controller, DirichletRuntime runtime) {
        this.controller = controller;
        this.runtime = runtime;
    }

    @Override
    public void onLoaded(WasmModule module) {
        controller.queuePrepare(runtime, module);
    }

    @Override
    public void onFailure(Exception error) {
        controller.fail(error);
    }
}
