package com.tapsdk.tapad.internal.runtime;

/** Loads the mediation runtime library once, before DirichletRuntime's natives are used. */
public final class NativeLibraryLoader {
    private static volatile boolean loaded;

    private NativeLibraryLoader() {
    }

    public static synchronized void load() {
        if (!loaded) {
            System.loadLibrary("dirichlet");
            loaded = true;
        }
    }
}
