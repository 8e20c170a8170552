/*
 * Forwards a module load outcome to a RewardAdController. A loaded WasmModule is queued for
 * preparation together with the runtime passed at construction, and a load exception goes to the
 * controller's fail method.
 */
package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * Hands module load results to a RewardAdController, together with the runtime captured at
 * construction.
 */
public final class CoreLoadCallbackAdapter implements LoadCallback {
    public final RewardAdController loader;
    public final DirichletRuntime runtime;

    public CoreLoadCallbackAdapter(final RewardAdController handler,
                                   final DirichletRuntime rt) {
        this.loader = handler;
        this.runtime = rt;
    }

    @Override
    public final void onLoaded(final WasmModule module) {
        // The runtime comes from construction, not from a lookup at callback time.
        this.loader.queuePrepare(this.runtime, module);
    }

    @Override
    public final void onFailure(final Exception ex) {
        this.loader.fail(ex);
    }
}
