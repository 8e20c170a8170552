package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.internal.runtime.WasmModule;

/** Receives a runtime module load's outcome, on the main thread. */
public interface LoadCallback {
    void onLoaded(WasmModule module);

    void onFailure(Exception error);
}
