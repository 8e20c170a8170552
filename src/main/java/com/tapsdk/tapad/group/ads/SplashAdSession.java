package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionState;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderAttributionSlots;
import com.tapsdk.tapad.internal.selfrender.ProviderEventSink;

/**
 * The self-rendered showing of one native splash: it binds the network's ad into the SDK's layout
 * with the attributed views, and its provider events go to the listener (the renderer).
 */
public final class SplashAdSession {
    public final SplashAd ad;
    public ProviderEventSink listener;

    public SplashAdSession(SplashAd ad) {
        this.ad = ad;
    }

    /** A second bind replaces the first; the slots are where the network may add its own views. */
    public void bind(Activity activity, FrameLayout layout, View interactionView, AttributionState attribution,
                     ProviderAttributionSlots slots, ProviderEventSink listener) {
        this.listener = listener;
        AdapterNativeSplashBinding old = ad.binding;
        if (old != null) {
            old.release();
            ad.binding = null;
        }
        SplashLayoutBinding binding = new SplashLayoutBinding(layout, attribution.primaryViews,
                attribution.secondaryViews);
        ad.binding = binding;
        ad.adView = interactionView != null ? interactionView : layout;
        ad.nativeAd.bind(activity, binding);
        for (android.view.ViewGroup slot : slots.snapshot()) {
            slot.setVisibility(View.VISIBLE);
        }
    }
}
