package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.CommonListener;

import java.util.List;

/**
 * The ad network's loader for one context; disposed with it.
 */
public interface TapAdNative {
    void dispose();

    interface FeedAdListener extends CommonListener {
        void onFeedAdLoad(List<TapFeedAd> ads);
    }

    interface InterstitialAdListener extends CommonListener {
        void onInterstitialAdLoad(TapInterstitialAd ad);
    }
}
