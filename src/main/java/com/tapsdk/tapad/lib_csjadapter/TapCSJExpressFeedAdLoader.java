/*
 * Loads native express feed ads for a request and wraps each non-null result in a feed session.
 * After the init check it converts the accepted px size to dp, fills an ad slot and calls the
 * provider's native express loader. Results reach the caller only through the callback.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterExpressFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdSlot;
import unnamed.ExpressAd;
import unnamed.LoadMode;
import unnamed.NativeExpressAdListener;
import unnamed.SdkInstanceHolder;

public final class TapCSJExpressFeedAdLoader implements AdapterExpressFeedLoader {

    @Override
    public void load(final Context context, AdapterLoadRequest request,
            final AdapterLoadCallback<AdapterExpressFeedSession> callback) {
        // Without the init flag the caller gets code 9999 and nothing is loaded.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }

        // The casts truncate the dp values, e.g. 333.7 dp becomes 333.
        int expressWidthDp = (int) AdapterViewSupport.pxToDp(
                context, request.getAcceptedWidthPx());
        int expressHeightDp = (int) AdapterViewSupport.pxToDp(
                context, request.getAcceptedHeightPx());
        // Only width has a fallback, the screen width in dp; a missing height stays 0 and is
        // passed as such.
        if (expressWidthDp == 0) {
            expressWidthDp = (int) AdapterViewSupport.screenWidthDp(context);
        }

        String placementId = request.getPlacementId();
        int adCount = request.getAdCount();
        // Count is clamped to 1..20 as in the banner loader.
        if (adCount <= 0) {
            adCount = 1;
        }
        if (adCount > 20) {
            adCount = 20;
        }
        float expressViewWidth = expressWidthDp;
        float expressViewHeight = expressHeightDp;
        LoadMode loadMode = request.isPreload() ? LoadMode.PRELOAD : LoadMode.LOAD;
        AdSlot adSlot = new AdSlot();
        adSlot.placementId = placementId;
        adSlot.adCount = adCount;
        adSlot.deepLinkEnabled = true;
        adSlot.renderControlEnabled = false;
        // The image size fields receive the same dp numbers as the express size.
        adSlot.imageWidthPx = (int) expressWidthDp;
        adSlot.imageHeightPx = (int) expressHeightDp;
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
        // Unlike the banner path, this uses the non-banner express load call.
        SdkInstanceHolder.sdkInstance.getAdManager().createAdNative(context).loadNativeExpressAd(adSlot, new NativeExpressAdListener() {

            @Override
            public void onError(int i, String s) {
                callback.onFailure(i, s);
            }

            @Override
            public void onNativeExpressAdLoad(List<ExpressAd> list) {
                // A null or empty result, or one holding only null ads, is reported as success
                // with an empty list, never as a failure.
                List<AdapterExpressFeedSession> sessions = new ArrayList<>();
                if (list != null) {
                    for (ExpressAd ad : list) {
                        if (ad != null) {
                            sessions.add(new TapCSJExpressFeedSession(ad, context));
                        }
                    }
                }
                callback.onSuccess(sessions);
            }
        });
    }
}
