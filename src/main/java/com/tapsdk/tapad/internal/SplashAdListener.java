package com.tapsdk.tapad.internal;

/** The plain splash view's progress: shown, each countdown second, and its end (skipped or not). */
public interface SplashAdListener {
    void onShow();

    void onTick();

    void onFinish(boolean skipped);
}
