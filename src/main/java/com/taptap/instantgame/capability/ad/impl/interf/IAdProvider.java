package com.taptap.instantgame.capability.ad.impl.interf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.taptap.instantgame.capability.ad.protocol.IAdDependency;
import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.banner.ICreateBannerAd;
import com.taptap.instantgame.capability.ad.protocol.custom.ICreateCustomAd;
import com.taptap.instantgame.capability.ad.protocol.interstitial.ICreateInterstitialAd;
import com.taptap.instantgame.capability.ad.protocol.rewarded.ICreateRewardedVideoAd;

import unnamed.LayerView;

/**
 * Factory entry point for ads. Banner, grid and custom factories take a LayerView for placing
 * their views. Interstitial and rewarded factories need only the activity and game info.
 */
public interface IAdProvider {

    public void initAdSDK(Context context, Bundle bundle, IAdDependency dependency);

    public ICreateBannerAd getICreateBannerAd(Activity activity, IInstantGameInfo gameInfo, LayerView viewAdder);

    /**
     * Grid ads reuse the banner factory type, so callers get an ICreateBannerAd here too.
     */
    public ICreateBannerAd getICreateGridAd(Activity activity, IInstantGameInfo gameInfo, LayerView viewAdder);

    public ICreateInterstitialAd getICreateInterstitialAd(Activity activity, IInstantGameInfo gameInfo);

    public ICreateRewardedVideoAd getICreateRewardVideoAd(Activity activity, IInstantGameInfo gameInfo);

    public ICreateCustomAd getICreateCustomAd(Activity activity, IInstantGameInfo gameInfo, LayerView viewAdder);
}
