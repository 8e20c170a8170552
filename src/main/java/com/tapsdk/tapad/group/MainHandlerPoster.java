package com.tapsdk.tapad.group;

import android.os.Handler;

/**
 * The main-thread handler an init session posts its timeout on.
 */
public final class MainHandlerPoster {
    public final Handler handler;

    public MainHandlerPoster(Handler handler) {
        this.handler = handler;
    }
}
