package com.u3d.webglhost.util;

import android.content.Context;

/**
 * The application context the host works with; TJHost stores it once, at the first entry call.
 */
public final class AppContextHolder {
    public static Context appContext;

    private AppContextHolder() {
    }
}
