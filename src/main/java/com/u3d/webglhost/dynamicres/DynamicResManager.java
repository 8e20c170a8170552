package com.u3d.webglhost.dynamicres;

import android.content.Context;

import com.u3d.webglhost.dynamicres.shared.OnLoadSharedLibraryListener;

/**
 * Hooks for dynamically delivered resources; in this build every setter is a no-op
 * and every check reports success.
 *
 * 动态资源管理器
 *
 */
public class DynamicResManager {

    /**
     * The config is accepted and discarded. The checks below return true regardless of it.
     */
    public static void applyConfig(TJDynamicConfig config) {
    }

    public static void setNativeLoader(final TJNativeLibraryLoader loader) {
    }

    public static void setLoadListener(final OnLoadSharedLibraryListener listener) {
    }

    /**
     * Reports every library as present, whatever context or name is passed.
     */
    public static boolean isLibraryAvailable(final Context context, final String libName) {
        return true;
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isReady() {
        return true;
    }
}
