package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;

/** What the self-render host draws a core-hosted interstitial from: the ad and its native material. */
public final class SelfRenderData {
    public final InterstitialAdImpl ad;
    public final AdapterNativeRewardSession session;

    public SelfRenderData(InterstitialAdImpl ad, AdapterNativeRewardSession session) {
        this.ad = ad;
        this.session = session;
    }
}
