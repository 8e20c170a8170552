/*
 * Application hook that runs Checks.init when the app is created and forwards memory pressure to
 * CacheTrimmer, passing 80 on low memory and the given level on trim.
 */
package com.taptap.lite;

import android.app.Application;

import unnamed.CacheTrimmer;
import unnamed.Checks;

public final class LiteApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Checks.init(this, false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        CacheTrimmer.trimCache(80);
    }

    @Override
    public void onTrimMemory(int flags) {
        super.onTrimMemory(flags);
        CacheTrimmer.trimCache(flags);
    }
}
