package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.internal.LoadCallback;

/**
 * Ends a core module load that the runtime started by itself: success opens the policy stores, a
 * failure lets a later bundle install ask again.
 */
public final class CoreModuleCallback implements LoadCallback {
    public final DirichletRuntime runtime;

    public CoreModuleCallback(DirichletRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onLoaded(WasmModule module) {
        runtime.initPolicyStores();
    }

    @Override
    public void onFailure(Exception error) {
        runtime.coreLoadRequested = false;
    }
}
