package com.tapsdk.tapad.internal;

import android.content.Context;

/**
 * The application context the SDK was initialised with; the first one stored stays.
 */
public final class AppContextHolder {
    public static volatile Context INSTANCE;

    private AppContextHolder() {
    }
}
