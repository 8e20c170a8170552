package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/** Asks the runtime for its core module on behalf of a load callback. */
public final class CoreModuleLoadTask implements Runnable {
    public final LoadCallback callback;

    public CoreModuleLoadTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        DirichletRuntime.getInstance().loadCoreModule(callback);
    }
}
