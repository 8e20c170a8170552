package com.tapsdk.tapad.group;

/** The ad formats, in the order the runtime numbers them (0 is no format). */
public enum AdType {
    Unknown,
    Banner,
    RewardedAd,
    SplashAd,
    InterstitialAd,
    NativeFeedAd,
    ExpressFeedAd
}
