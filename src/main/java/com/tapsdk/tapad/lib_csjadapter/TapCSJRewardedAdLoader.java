/*
 * Loads rewarded ads through the SDK instance in SdkInstanceHolder and returns the results to the
 * adapter callback as sessions. load first checks TapCSJManagerHolder.initSuccess and fails with
 * code -1 if it is not set. Otherwise request.isSelfRendered() decides between a hosted
 * rewarded-video load and a self-rendered feed load. Both paths build an AdSlot from the request's
 * common part and map its preload flag to LoadMode; they differ in ad count, image size, user and
 * reward fields. The hosted path yields at most one TapCSJRewardSession per success, and the feed
 * path yields one TapCSJNativeFullscreenSession per non-null feed ad.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AdSlot;
import unnamed.FeedAd;
import unnamed.FeedAdListener;
import unnamed.LoadMode;
import unnamed.RewardVideoAd;
import unnamed.RewardVideoListener;
import unnamed.SdkInstanceHolder;

/**
 * Direction：处理穿山甲rewarded广告的加载器实现类。
 */
public final class TapCSJRewardedAdLoader implements AdapterRewardLoader {

    /**
     * Builds a single-ad rewarded video slot from the request and reports the first non-null video
     * the listener receives. The user id, reward name, reward amount and reward extra all come
     * from the request, while the image size is fixed at 640x320 and the express size is left at
     * 0.
     */
    private void loadHosted(
            Context context,
            AdapterRewardLoadRequest loadRequest,
            AdapterLoadCallback<AdapterRewardSession> callback
    ) {
        AdapterLoadRequest common = loadRequest.getCommon();
        String placementId = common.getPlacementId();
        LoadMode loadMode = common.isPreload() ? LoadMode.PRELOAD : LoadMode.LOAD;
        int rewardAmount = loadRequest.getRewardAmount();
        String rewardName = loadRequest.getRewardName();
        String rewardExtra = loadRequest.getRewardExtra();
        String userId = loadRequest.getUserId();

        AdSlot adSlot = new AdSlot();
        adSlot.placementId = placementId;
        adSlot.adCount = 1;
        adSlot.deepLinkEnabled = true;
        adSlot.renderControlEnabled = false;
        adSlot.imageWidthPx = 640;
        adSlot.imageHeightPx = 320;
        adSlot.expressWidthDp = 0.0F;
        adSlot.expressHeightDp = 0.0F;
        adSlot.extraData = null;
        adSlot.userId = userId;
        adSlot.nativeAdType = 2;
        adSlot.expressRender = true;
        adSlot.creativeId = null;
        adSlot.bidLevel = 0;
        adSlot.bidResponse = null;
        adSlot.userData = null;
        adSlot.abTestParams = null;
        // The reward extra travels as the slot's media extra; the self-rendered path sends null
        // here.
        adSlot.mediaExtra = rewardExtra;
        adSlot.adLoadSequence = 0;
        adSlot.extInfo = null;
        adSlot.mediationConfig = null;
        adSlot.loadMode = loadMode;
        adSlot.rewardName = rewardName;
        adSlot.rewardAmount = rewardAmount;

        SdkInstanceHolder.sdkInstance.getAdManager().createAdNative(context).loadRewardVideoAd(adSlot, new RewardVideoListener() {
            // Holds the video already reported, so whichever of onRewardVideoAdLoad or
            // onRewardVideoCached(ad) arrives first produces the only success, and the later one
            // returns early in complete.
            private RewardVideoAd accepted;

            private void complete(
                    RewardVideoAd candidate
            ) {
                if (accepted != null || candidate == null) {
                    return;
                }
                accepted = candidate;
                callback.onSuccess(Collections.singletonList(new TapCSJRewardSession(candidate)));
            }

            @Override
            public void onError(
                    int code,
                    String message
            ) {
                // The SDK's error code and message are passed through unchanged.
                callback.onFailure(code, message);
            }

            @Override
            public void onRewardVideoCached(RewardVideoAd ad) {
                complete(ad);
            }

            @Override
            public void onRewardVideoAdLoad(RewardVideoAd ad) {
                complete(ad);
            }

            // This cached callback carries no ad to wrap, so it reports nothing.
            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    /**
     * Requests feed ads for self-rendered fullscreen display and wraps each one in a
     * TapCSJNativeFullscreenSession. The image size comes from the request's accepted image
     * dimensions, the user is the fixed "defaultUser", and no reward fields are set.
     */
    private void loadSelfRendered(
            Context context,
            AdapterRewardLoadRequest loadRequest,
            AdapterLoadCallback<AdapterRewardSession> callback
    ) {
        AdapterLoadRequest common = loadRequest.getCommon();
        String placementId = common.getPlacementId();
        int adCount = common.getAdCount();
        // Clamps the count to the range 1 to 20: a request for 0 or -3 asks for 1, 35 asks for 20,
        // and 5 stays 5.
        if (adCount <= 0) adCount = 1;
        if (adCount > 20) adCount = 20;
        int acceptedImageWidthPx = loadRequest.getAcceptedImageWidthPx();
        int acceptedImageHeightPx = loadRequest.getAcceptedImageHeightPx();
        LoadMode loadMode = common.isPreload() ? LoadMode.PRELOAD : LoadMode.LOAD;

        AdSlot adSlot = new AdSlot();
        adSlot.placementId = placementId;
        adSlot.adCount = adCount;
        adSlot.deepLinkEnabled = true;
        adSlot.renderControlEnabled = false;
        adSlot.imageWidthPx = acceptedImageWidthPx;
        adSlot.imageHeightPx = acceptedImageHeightPx;
        adSlot.expressWidthDp = 0.0F;
        adSlot.expressHeightDp = 0.0F;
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

        SdkInstanceHolder.sdkInstance.getAdManager().createAdNative(context).loadFeedAd(adSlot, new FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onFeedAdLoad(List<FeedAd> list) {
                // Null lists and null entries are skipped, so an empty response still reaches
                // onSuccess with an empty list rather than onFailure.
                List<AdapterRewardSession> result = new ArrayList<>();
                if (list != null) {
                    for (FeedAd feedAd : list) {
                        if (feedAd != null) {
                            result.add(new TapCSJNativeFullscreenSession(feedAd));
                        }
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void load(
            Context context,
            AdapterRewardLoadRequest request,
            AdapterLoadCallback<AdapterRewardSession> callback
    ) {
        // If the init flag is not set, the call fails at once with code -1 and never touches the
        // SDK instance.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(-1, "请初始化sdk");
            return;
        }

        if (request.isSelfRendered()) {
            loadSelfRendered(context, request, callback);
        } else {
            loadHosted(context, request, callback);
        }
    }
}
