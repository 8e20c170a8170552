/*
 * Reuses the native feed session for a self-rendered splash and adds two fixed values. The first
 * is the double-window flag copied from the load request. The second is an expiry time stamped
 * when the session is built.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;

/**
 * GDT 自渲染开屏：素材与事件同信息流，带上请求的双窗口标志。
 */
final class TapGDTNativeSplashSession extends TapGDTNativeFeedSession implements AdapterNativeSplashSession {
    /** Counted from the load, like the hosted splash's own expiry. */
    private static final long DEFAULT_EXPIRATION_MILLIS = 30 * 60 * 1000L;

    private final boolean doubleWindow;
    /**
     * Set once at construction. For example, a session built at T ms expires at T + 30 × 60 × 1000
     * = T + 1,800,000 ms.
     */
    private final long expirationTimestamp = System.currentTimeMillis() + DEFAULT_EXPIRATION_MILLIS;

    TapGDTNativeSplashSession(NativeUnifiedADData data, AdapterSplashLoadRequest request, Context context) {
        super(data, context);
        // Read from the request only here, so later changes to the request do not reach the
        // session.
        this.doubleWindow = request.isDoubleWindow();
    }

    boolean isDoubleWindow() {
        return doubleWindow;
    }

    @Override
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }
}
