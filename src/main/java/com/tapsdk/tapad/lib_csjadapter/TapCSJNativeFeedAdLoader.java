/*
 * Loads native feed ads from the partner SDK and returns each non-null ad, wrapped in a
 * TapCSJNativeFeedSession, through the callback. It fails at once with code 9999 until
 * TapCSJManagerHolder's init flag is set. It clamps the requested count, sizes the slot to the
 * request's accepted width and height, and passes partner errors on unchanged.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdSlot;
import unnamed.LoadMode;
import unnamed.FeedAdListener;
import unnamed.SdkInstanceHolder;
import unnamed.FeedAd;

public final class TapCSJNativeFeedAdLoader implements AdapterNativeFeedLoader {
    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterNativeFeedSession> callback) {
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }

        String trackingId = request.getPlacementId();
        int requestedCount = request.getAdCount();
        // Clamps the count into 1..20, so 0 becomes 1 and 25 becomes 20.
        if (requestedCount <= 0) {
            requestedCount = 1;
        }

        if (requestedCount > 20) {
            requestedCount = 20;
        }

        int widthPx = request.getAcceptedWidthPx();
        int heightPx = request.getAcceptedHeightPx();

        LoadMode loadMode = request.isPreload() ? LoadMode.PRELOAD : LoadMode.LOAD;

        AdSlot adSlot = new AdSlot();
        adSlot.placementId = trackingId;
        adSlot.adCount = requestedCount;
        adSlot.deepLinkEnabled = true;
        adSlot.renderControlEnabled = false;
        adSlot.imageWidthPx = widthPx;
        adSlot.imageHeightPx = heightPx;
        adSlot.expressWidthDp = 0.0f;
        adSlot.expressHeightDp = 0.0f;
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

        // Results arrive later through the listener, not on return.
        SdkInstanceHolder.sdkInstance.getAdManager().createAdNative(context).loadFeedAd(adSlot, new FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onFeedAdLoad(List<FeedAd> list) {
                final List<AdapterNativeFeedSession> feedAds = new ArrayList<>();

                if (list != null) {
                    for (FeedAd feedAd : list) {
                        if (feedAd == null) {
                            continue;
                        }

                        feedAds.add(new TapCSJNativeFeedSession(feedAd));
                    }
                }

                // Unlike the self-rendered interstitial path, a null, empty or all-null result is
                // reported as success with an empty list.
                callback.onSuccess(feedAds);
            }
        });
    }
}
