package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;

/** A splash ad whose network delivers native parts that the SDK renders (its binding once bound). */
public class SplashAd extends SplashAdImpl {
    public final AdapterNativeSplashSession nativeAd;
    public AdapterNativeSplashBinding binding;

    public SplashAd(AdapterNativeSplashSession nativeAd) {
        super(nativeAd);
        this.nativeAd = nativeAd;
    }
}
