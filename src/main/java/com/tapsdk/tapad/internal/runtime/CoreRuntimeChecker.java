package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

/**
 * Whether the shared core can serve requests: the runtime is started with its bundles installed
 * and the core bundle among them. Starting it is what this check does first.
 */
public final class CoreRuntimeChecker {
    private static final CoreRuntimeChecker INSTANCE = new CoreRuntimeChecker();

    private CoreRuntimeChecker() {
    }

    public static CoreRuntimeChecker getInstance() {
        return INSTANCE;
    }

    public boolean isAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            DirichletRuntime runtime = DirichletRuntime.getInstance();
            runtime.initAndInstallBundles(context);
            return runtime.isCoreReady();
        } catch (Throwable unavailable) {
            // A runtime library that cannot load leaves the core unavailable.
            return false;
        }
    }
}
