/*
 * Declares one SDK setup call and factories for banner, grid, interstitial, rewarded video and
 * custom ads. The banner, grid and custom factories take a FrameLayout parent to hold their views.
 * The interstitial and rewarded factories take only the activity and game info.
 */
package com.taptap.instantgame.capability.ad.protocol;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.ad.protocol.banner.ICreateBannerAd;
import com.taptap.instantgame.capability.ad.protocol.custom.ICreateCustomAd;
import com.taptap.instantgame.capability.ad.protocol.interstitial.ICreateInterstitialAd;
import com.taptap.instantgame.capability.ad.protocol.rewarded.ICreateRewardedVideoAd;

public interface IAdProviderInner {

    public void initAdSDK(Context context, Bundle bundle, IAdDependency dependency);

    public ICreateBannerAd getICreateBannerAd(Activity activity, IInstantGameInfo gameInfo, FrameLayout parentLayout);

    /**
     * Returns the banner creator type, so grid ads are built and driven through the banner
     * interfaces.
     */
    public ICreateBannerAd getICreateGridAd(Activity activity, IInstantGameInfo gameInfo, FrameLayout parentLayout);

    public ICreateInterstitialAd getICreateInterstitialAd(Activity activity, IInstantGameInfo gameInfo);

    public ICreateRewardedVideoAd getICreateRewardVideoAd(Activity activity, IInstantGameInfo gameInfo);

    public ICreateCustomAd getICreateCustomAd(Activity activity, IInstantGameInfo gameInfo, FrameLayout parentLayout);
}
