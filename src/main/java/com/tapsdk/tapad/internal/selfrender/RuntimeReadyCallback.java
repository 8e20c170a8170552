package com.tapsdk.tapad.internal.selfrender;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** The splash's core module load: a loaded module is checked for the splash exports, a failure falls back. */
public final class RuntimeReadyCallback implements LoadCallback {
    public final SplashSelfRenderer renderer;
    public final DirichletRuntime runtime;

    public RuntimeReadyCallback(SplashSelfRenderer renderer, DirichletRuntime runtime) {
        this.renderer = renderer;
        this.runtime = runtime;
    }

    @Override
    public void onLoaded(WasmModule module) {
        renderer.validateModule(runtime, module);
    }

    @Override
    public void onFailure(Exception error) {
        renderer.onFailure(error == null || error.getMessage() == null
                ? "Core Splash runtime failed to load" : error.getMessage());
    }
}
