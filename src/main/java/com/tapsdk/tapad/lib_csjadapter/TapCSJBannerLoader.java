/*
 * Loads express banner ads for a request and wraps each returned ad in a banner session. It fails
 * at once when the shared init flag is unset. Otherwise it resolves a banner size from the request
 * and display metrics, fills an ad slot and hands it to the ad-native loader. The listener then
 * turns the returned list into sessions and reports success or failure through the callback.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.group.adapter.AdapterBannerLoader;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdSlot;
import unnamed.ExpressAd;
import unnamed.LoadMode;
import unnamed.NativeExpressAdListener;
import unnamed.SdkInstanceHolder;

public final class TapCSJBannerLoader implements AdapterBannerLoader {

    @Override
    public void load(final Context context, AdapterLoadRequest request,
            final AdapterLoadCallback<AdapterBannerSession> callback) {
        // The init flag is set elsewhere; without it no loader call is made and the caller gets
        // code 9999.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }

        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The resolver gives dp sizes for the slot and px sizes that each session uses for its
        // layout params.
        final TapCSJBannerSizeResolver.Size bannerSize =
                TapCSJBannerSizeResolver.resolve(
                        request.getAcceptedWidthPx(),
                        request.getAcceptedHeightPx(),
                        metrics.density,
                        metrics.widthPixels);

        String placementId = request.getPlacementId();
        float expressViewWidth = bannerSize.widthDp;
        float expressViewHeight = bannerSize.heightDp;
        int adCount = request.getAdCount();
        // Count is clamped to 1..20: 0 or -3 becomes 1, 35 becomes 20, 7 stays 7.
        if (adCount <= 0) {
            adCount = 1;
        }
        if (adCount > 20) {
            adCount = 20;
        }
        LoadMode loadMode = request.isPreload() ? LoadMode.PRELOAD : LoadMode.LOAD;
        AdSlot adSlot = new AdSlot();
        adSlot.placementId = placementId;
        adSlot.adCount = adCount;
        adSlot.deepLinkEnabled = true;
        adSlot.renderControlEnabled = false;
        // Image size is fixed at 640x320 px here, while the express size comes from the resolver.
        adSlot.imageWidthPx = 640;
        adSlot.imageHeightPx = 320;
        adSlot.expressWidthDp = expressViewWidth;
        adSlot.expressHeightDp = expressViewHeight;
        adSlot.extraData = null;
        adSlot.userId = "defaultUser";
        adSlot.nativeAdType = 2;
        adSlot.expressRender = true;
        adSlot.creativeId = null;
        adSlot.bidLevel = 0;
        adSlot.bidResponse = null;
        adSlot.userData = null;
        adSlot.abTestParams = null;
        adSlot.mediaExtra = null;
        adSlot.adLoadSequence = 0;
        adSlot.extInfo = null;
        adSlot.mediationConfig = null;
        adSlot.loadMode = loadMode;
        adSlot.rewardName = null;
        adSlot.rewardAmount = 0;
        SdkInstanceHolder.sdkInstance.getAdManager().createAdNative(context).loadBannerExpressAd(adSlot, new NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                callback.onFailure(i, s);
            }

            @Override
            public void onNativeExpressAdLoad(List<ExpressAd> list) {
                // A null or empty list is reported as a failure, not as an empty success.
                if (list == null || list.isEmpty()) {
                    callback.onFailure(9999, "Banner广告返回为空");
                    return;
                }
                List<AdapterBannerSession> sessions = new ArrayList<>(list.size());
                for (ExpressAd ad : list) {
                    // Null entries are skipped; if every entry is null, the check below still
                    // fails the load.
                    if (ad != null) {
                        sessions.add(
                                new TapCSJBannerSession(
                                        ad,
                                        context,
                                        bannerSize.widthPx,
                                        bannerSize.heightPx));
                    }
                }
                if (sessions.isEmpty()) {
                    callback.onFailure(9999, "Banner广告返回为空");
                    return;
                }
                callback.onSuccess(sessions);
            }
        });
    }
}
