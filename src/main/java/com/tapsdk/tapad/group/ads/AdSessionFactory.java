/*
 * Picks the group ad object for a network's loaded session by the session's compile-time type;
 * each overload wraps the session in a new object of its format and returns it as AdData, so the
 * caller's declared type decides which wrapper it gets.
 */
package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

/** Wraps a network's loaded session as the group's ad of the same format. */
public final class AdSessionFactory {
    /**
     * Only static factories; nothing creates an instance.
     */
    private AdSessionFactory() {
    }

    public static AdData create(AdapterSplashSession session) {
        return new SplashAdImpl(session);
    }

    /**
     * Reward sessions get a RewardAdWrapper rather than an Impl class, the object the reward
     * facade drives.
     */
    public static AdData create(AdapterRewardSession session) {
        return new RewardAdWrapper(session);
    }

    public static AdData create(AdapterBannerSession session) {
        return new BannerAdImpl(session);
    }

    public static AdData create(AdapterExpressFeedSession session) {
        return new ExpressFeedAdImpl(session);
    }

    public static AdData create(AdapterNativeFeedSession session) {
        return new NativeFeedAdImpl(session);
    }

    public static AdData create(AdapterInterstitialSession session) {
        return new InterstitialAdImpl(session);
    }
}
