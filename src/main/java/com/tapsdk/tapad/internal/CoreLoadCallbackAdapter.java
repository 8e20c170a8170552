package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * Hands module load results to an AdEventHandler, together with the runtime captured at
 * construction.
 */
public final class CoreLoadCallbackAdapter implements LoadCallback {
    public final AdEventHandler loader;
    public final DirichletRuntime runtime;

    public CoreLoadCallbackAdapter(final AdEventHandler handler,
                                   final DirichletRuntime rt) {
        this.loader = handler;
        this.runtime = rt;
    }

    @Override
    public final void onLoaded(final WasmModule module) {
        this.loader.handleModule(this.runtime, module);
    }

    @Override
    public final void onFailure(final Exception ex) {
        this.loader.handleFailure(ex);
    }
}
