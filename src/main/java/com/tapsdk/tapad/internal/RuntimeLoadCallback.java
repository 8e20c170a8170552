/*
 * Hands the outcome of a runtime module load to the interstitial: a loaded module goes to export
 * validation with the runtime captured at construction, an error to the owner's failure handler.
 */
package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** Forwards the runtime module loading result to the interstitial owner. */
public final class RuntimeLoadCallback implements LoadCallback {
    public final PageCacheInterstitial owner;
    public final DirichletRuntime runtime;

    public RuntimeLoadCallback(PageCacheInterstitial owner, DirichletRuntime runtime) {
        this.owner = owner;
        this.runtime = runtime;
    }

    @Override
    public void onLoaded(WasmModule module) {
        owner.validateExports(runtime, module);
    }

    @Override
    public void onFailure(Exception error) {
        owner.onFailure(error);
    }
}
