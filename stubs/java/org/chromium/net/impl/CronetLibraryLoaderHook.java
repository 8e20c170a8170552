package org.chromium.net.impl;

import android.content.Context;

import org.chromium.net.CronetEngine;

/**
 * Stands in for the library-loader hook that the app's own Cronet build adds to
 * CronetLibraryLoader (set once per process, before the WebGL engine loads Cronet's native
 * library); the served Cronet takes a loader per engine builder only. It keeps the context and
 * the loader for the engine. The WebGL engine is a stand-in that opens no Cronet engine, so
 * nothing loads Cronet's library through it here.
 */
public final class CronetLibraryLoaderHook {
    private static volatile Context context;
    private static volatile CronetEngine.Builder.LibraryLoader libraryLoader;

    private CronetLibraryLoaderHook() {
    }

    public static void setLibraryLoader(Context appContext, CronetEngine.Builder.LibraryLoader loader) {
        context = appContext;
        libraryLoader = loader;
    }

    public static Context getContext() {
        return context;
    }

    public static CronetEngine.Builder.LibraryLoader getLibraryLoader() {
        return libraryLoader;
    }
}
