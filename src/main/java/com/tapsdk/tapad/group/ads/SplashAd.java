package com.tapsdk.tapad.group.ads;

import android.os.SystemClock;
import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;

/** A splash ad whose network delivers native parts that the SDK renders (its binding once bound). */
public class SplashAd extends SplashAdImpl {
    public final AdapterNativeSplashSession nativeAd;
    public AdapterNativeSplashBinding binding;
    /** The click trigger the provider applies to its next click; 0 for none. */
    public volatile int pendingTrigger;
    /** The provider's ad view once bound. */
    public View adView;
    /** Where the close control sits, as the provider reports it; 0 when not reported. */
    public int closePosition;
    /** Uptime at which the ad expires; 0 for no expiry. */
    public final long expireUptimeMillis;
    public final long createdUptimeMillis = SystemClock.uptimeMillis();
    /** From creation to render success. */
    public long renderDurationMs;
    /** Wall-clock time of the first show; 0 until shown. */
    public long shownAtMillis;

    public SplashAd(AdapterNativeSplashSession nativeAd) {
        super(nativeAd);
        this.nativeAd = nativeAd;
        long expiration = nativeAd.getExpirationTimestamp();
        expireUptimeMillis = expiration <= 0L ? 0L
                : createdUptimeMillis + Math.max(0L, expiration - System.currentTimeMillis());
    }

    @Override
    public void onShow(View view) {
        if (shownAtMillis == 0L) {
            shownAtMillis = System.currentTimeMillis();
        }
        super.onShow(view);
    }

    /** The view's size and whether it shows, under the prefix ("_width", "_height", "_shown"). */
    public static void putViewInfo(java.util.HashMap map, String prefix, View view) {
        map.put(prefix + "_width", view == null ? 0 : view.getWidth());
        map.put(prefix + "_height", view == null ? 0 : view.getHeight());
        map.put(prefix + "_shown", view != null && view.isShown());
    }

    /** Render success of a self-rendered splash: its size is the container's; the countdown is the core's. */
    public void onRenderSuccess(View view, long countdownMs) {
        renderDurationMs = SystemClock.uptimeMillis() - createdUptimeMillis;
        onRenderSuccess(view, view == null ? 0f : view.getWidth(), view == null ? 0f : view.getHeight());
    }

    /**
     * The normalized splash the core loads (ad_load_normalized_splash_instance). Format not in the
     * first commit: reports unavailable (throws; the renderer's prepareInstance catches it and
     * shows its fallback).
     */
    public static byte[] encode(SplashAd ad) {
        throw new UnsupportedOperationException("normalized splash format not in the first commit: unavailable");
    }
}
