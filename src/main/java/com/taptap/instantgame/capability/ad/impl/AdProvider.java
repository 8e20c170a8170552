/*
 * Acts as one app-wide ad factory that forwards each request to a swappable inner provider held in
 * a static field. It falls back to do-nothing Empty objects when no provider is set or the
 * provider returns null, so callers always receive a non-null factory. Banner, custom and grid
 * requests first resolve a FrameLayout from the given LayerView to host the ad. setRealProvider
 * must run before requests can reach a real ad SDK; until then initAdSDK does nothing.
 */
package com.taptap.instantgame.capability.ad.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.ad.impl.empty.EmptyCreateBannerAd;
import com.taptap.instantgame.capability.ad.impl.empty.EmptyCreateCustomAd;
import com.taptap.instantgame.capability.ad.impl.empty.EmptyCreateInterstitialAd;
import com.taptap.instantgame.capability.ad.impl.empty.EmptyCreateRewardedVideoAd;
import com.taptap.instantgame.capability.ad.impl.interf.IAdProvider;
import com.taptap.instantgame.capability.ad.protocol.IAdDependency;
import com.taptap.instantgame.capability.ad.protocol.IAdProviderInner;
import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.banner.ICreateBannerAd;
import com.taptap.instantgame.capability.ad.protocol.custom.ICreateCustomAd;
import com.taptap.instantgame.capability.ad.protocol.interstitial.ICreateInterstitialAd;
import com.taptap.instantgame.capability.ad.protocol.rewarded.ICreateRewardedVideoAd;

import unnamed.LayerView;
import kotlin.jvm.internal.Intrinsics;

public final class AdProvider implements IAdProvider {
    /**
     * Shared by every call; null until setRealProvider is called, and it may be replaced or
     * cleared later.
     */
    private static IAdProviderInner realProvider;
    public static final AdProvider INSTANCE = new AdProvider();

    private AdProvider() {
    }

    @Override
    public ICreateBannerAd getICreateBannerAd(Activity activity, IInstantGameInfo iInstantGameInfo, LayerView adderView) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(iInstantGameInfo, "instantGameInfo");
        // If the LayerView already is a FrameLayout, it hosts the ad directly; otherwise a new
        // FrameLayout is made and added to it, or left unattached when adderView is null.
        FrameLayout frameLayout = (FrameLayout)(adderView instanceof FrameLayout ? adderView : null);
        if (frameLayout == null) {
            frameLayout = new FrameLayout(activity);
            if (adderView != null) {
            adderView.addView(frameLayout);
          }
        }
        // Copied to a local once so the null check and the call use the same provider even if
        // setRealProvider runs in between.
        IAdProviderInner iAdProviderInner = realProvider;
        if (iAdProviderInner != null) {
            ICreateBannerAd iCreateBannerAd = iAdProviderInner.getICreateBannerAd(activity, iInstantGameInfo, frameLayout);
            if (iCreateBannerAd != null) {
                return iCreateBannerAd;
              }
          }
        // Reached when no provider is set or it returns null, so callers never need a null check.
        return new EmptyCreateBannerAd();
      }

    @Override
    public ICreateCustomAd getICreateCustomAd(Activity activity, IInstantGameInfo iInstantGameInfo, LayerView adderView) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(iInstantGameInfo, "instantGameInfo");
        // Same container rule as the banner request: reuse a FrameLayout LayerView, otherwise
        // create and attach a new one.
        FrameLayout frameLayout = (FrameLayout)(adderView instanceof FrameLayout ? adderView : null);
        if (frameLayout == null) {
            frameLayout = new FrameLayout(activity);
            if (adderView != null) {
            adderView.addView(frameLayout);
          }
        }
        IAdProviderInner iAdProviderInner = realProvider;
        if (iAdProviderInner != null) {
            ICreateCustomAd iCreateCustomAd = iAdProviderInner.getICreateCustomAd(activity, iInstantGameInfo, frameLayout);
            if (iCreateCustomAd != null) {
                return iCreateCustomAd;
              }
          }
        // The empty custom-ad factory is the fallback, as with banners.
        return new EmptyCreateCustomAd();
      }

    @Override
    public ICreateBannerAd getICreateGridAd(Activity activity, IInstantGameInfo iInstantGameInfo, LayerView adderView) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(iInstantGameInfo, "instantGameInfo");
        FrameLayout frameLayout = (FrameLayout)(adderView instanceof FrameLayout ? adderView : null);
        if (frameLayout == null) {
            frameLayout = new FrameLayout(activity);
            if (adderView != null) {
            adderView.addView(frameLayout);
          }
        }
        IAdProviderInner iAdProviderInner = realProvider;
        if (iAdProviderInner != null) {
            ICreateBannerAd iCreateBannerAd = iAdProviderInner.getICreateBannerAd(activity, iInstantGameInfo, frameLayout);
            if (iCreateBannerAd != null) {
                return iCreateBannerAd;
              }
          }
        return new EmptyCreateBannerAd();
      }

    @Override
    public ICreateInterstitialAd getICreateInterstitialAd(Activity activity, IInstantGameInfo iInstantGameInfo) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(iInstantGameInfo, "instantGameInfo");
        // No container is resolved here; interstitial ads get only the activity and game info.
        IAdProviderInner iAdProviderInner = realProvider;
        if (iAdProviderInner != null) {
            ICreateInterstitialAd iCreateInterstitialAd = iAdProviderInner.getICreateInterstitialAd(activity, iInstantGameInfo);
            if (iCreateInterstitialAd != null) {
                return iCreateInterstitialAd;
              }
          }
        return new EmptyCreateInterstitialAd();
      }

    @Override
    public ICreateRewardedVideoAd getICreateRewardVideoAd(Activity activity, IInstantGameInfo iInstantGameInfo) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(iInstantGameInfo, "instantGameInfo");
        // Same local-copy and fallback pattern as the other factories, with no container.
        IAdProviderInner iAdProviderInner = realProvider;
        if (iAdProviderInner != null) {
            ICreateRewardedVideoAd iCreateRewardVideoAd = iAdProviderInner.getICreateRewardVideoAd(activity, iInstantGameInfo);
            if (iCreateRewardVideoAd != null) {
                return iCreateRewardVideoAd;
              }
          }
        return new EmptyCreateRewardedVideoAd();
      }

    /**
     * Returns null when no provider has been registered or it was cleared.
     */
    public final IAdProviderInner getRealProvider() {
        return realProvider;
      }

    @Override
    public void initAdSDK(Context context, Bundle bundle, IAdDependency iAdDependency) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Intrinsics.checkNotNullParameter(iAdDependency, "dependency");
        // Without a registered provider the call is ignored, so calling this before
        // setRealProvider starts nothing.
        IAdProviderInner iAdProviderInner = realProvider;
        if (iAdProviderInner != null) {
          iAdProviderInner.initAdSDK(context, bundle, iAdDependency);
        }
      }

    /**
     * Replaces the delegate for all later requests; passing null switches every factory back to
     * the Empty fallbacks.
     */
    public final void setRealProvider(IAdProviderInner iAdProviderInner) {
        realProvider = iAdProviderInner;
      }
  }
