package com.tapsdk.tapad.group.ads;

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

    public SplashAd(AdapterNativeSplashSession nativeAd) {
        super(nativeAd);
        this.nativeAd = nativeAd;
    }

    /** Render success of a self-rendered splash: its size is the container's; the countdown is the core's. */
    public void onRenderSuccess(View view, long countdownMs) {
        onRenderSuccess(view, view == null ? 0f : view.getWidth(), view == null ? 0f : view.getHeight());
    }
}
