// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the SDK instance. Starting it keeps the config and
// reports success on the main thread; its manager hands out placeholder ads.
package com.byazt.bvv;

import android.content.Context;

import unnamed.cp3;
import unnamed.jp3;
import unnamed.sp3;

public class e {
    private final jp3 manager = new jp3();
    private volatile cp3 config;

    public jp3 getAdManager() {
        return manager;
    }

    public cp3 config() {
        return config;
    }

    /** Starts the SDK with the published config. */
    public void k(Context context, cp3 config, sp3 callback) {
        this.config = config;
        Placeholder.post(callback::success);
    }
}
