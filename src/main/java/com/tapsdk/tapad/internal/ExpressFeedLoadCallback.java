package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * Hands the core module's load result to an ExpressFeedLoader, with the runtime captured at
 * construction: a loaded module has its exports checked, a failure fails the load.
 */
public final class ExpressFeedLoadCallback implements LoadCallback {
    public final ExpressFeedLoader loader;
    public final DirichletRuntime runtime;

    public ExpressFeedLoadCallback(ExpressFeedLoader loader, DirichletRuntime runtime) {
        this.loader = loader;
        this.runtime = runtime;
    }

    @Override
    public void onLoaded(WasmModule module) {
        loader.checkExports(runtime, module);
    }

    @Override
    public void onFailure(Exception error) {
        loader.onLoadFailure(error);
    }
}
