package com.tapsdk.tapad.group.ads;

import android.content.Context;

/**
 * The application context the ad objects use; init keeps the first one given.
 */
public final class AdsContextHolder {
    public static final AdsContextHolder INSTANCE = new AdsContextHolder();

    public volatile Context context;

    private AdsContextHolder() {
    }

    public synchronized void init(Context appContext) {
        if (context == null && appContext != null) {
            context = appContext.getApplicationContext() == null ? appContext : appContext.getApplicationContext();
        }
    }
}
