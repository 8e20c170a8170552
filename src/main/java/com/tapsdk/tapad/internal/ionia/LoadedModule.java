package com.tapsdk.tapad.internal.ionia;

import com.tapsdk.tapad.internal.runtime.WasmModule;

/** The security module taken for a load, and the staged version it came from (0: none to promote). */
public final class LoadedModule {
    public final WasmModule module;
    public final long version;

    public LoadedModule(WasmModule module, long version) {
        this.module = module;
        this.version = version;
    }
}
