/*
 * Adds to the inherited feed session the double-window flag given at construction and a fixed
 * expiration time returned by getExpirationTimestamp.
 */
package com.tapsdk.tapad.lib_csjadapter;

import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;

import unnamed.FeedAd;

/**
 * 穿山甲自渲染开屏：素材与事件同信息流，带上请求的双窗口标志。
 */
final class TapCSJNativeSplashSession extends TapCSJNativeFeedSession implements AdapterNativeSplashSession {
    /** Counted from the load, like the hosted splash session's. */
    private static final long DEFAULT_EXPIRATION_MILLIS = 30 * 60 * 1000L;

    private final boolean doubleWindow;
    /**
     * Fixed when the session is built: 30 × 60 × 1000 = 1,800,000 ms, so a session made at time T
     * reports T + 1,800,000.
     */
    private final long expirationTimestamp = System.currentTimeMillis() + DEFAULT_EXPIRATION_MILLIS;

    TapCSJNativeSplashSession(FeedAd ad, boolean doubleWindow) {
        super(ad);
        this.doubleWindow = doubleWindow;
    }

    boolean isDoubleWindow() {
        return doubleWindow;
    }

    @Override
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }
}
