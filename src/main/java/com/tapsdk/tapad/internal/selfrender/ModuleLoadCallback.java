package com.tapsdk.tapad.internal.selfrender;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * Core 模块加载结果回调
 */
public final class ModuleLoadCallback implements LoadCallback {

    public final SplashSelfRenderer host;
    public final DirichletRuntime runtime;

    public ModuleLoadCallback(SplashSelfRenderer host, DirichletRuntime runtime) {
        this.host = host;
        this.runtime = runtime;
    }

    @Override
    public final void onLoaded(WasmModule module) {
        host.validateModule(runtime, module);
    }

    @Override
    public final void onFailure(Exception e) {
        host.onFailure("Signed Core bundle could not be loaded");
    }
}
