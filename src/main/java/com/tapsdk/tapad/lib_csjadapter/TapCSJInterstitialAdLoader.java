/*
 * Loads interstitial ads from the partner SDK for the adapter layer and returns them as sessions
 * through the caller's callback. load first checks the shared init flag that TapCSJManagerHolder
 * sets. It then picks one of two paths by the request's self-rendered flag. The hosted path asks
 * for a full-screen video ad and wraps the first one delivered in a TapCSJInterstitialSession. The
 * self-rendered path asks for feed ads sized to the request and wraps each in a
 * TapCSJNativeFullscreenSession. Both paths build the same ad slot apart from image size, and both
 * pass partner errors straight to the callback.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoader;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.FullScreenVideoAd;
import unnamed.AdSlot;
import unnamed.LoadMode;
import unnamed.FeedAdListener;
import unnamed.FullScreenVideoListener;
import unnamed.SdkInstanceHolder;
import unnamed.FeedAd;

public final class TapCSJInterstitialAdLoader implements AdapterInterstitialLoader {
    /**
     * Error code reported when the self-rendered path gets back no usable feed ad.
     */
    private static final int ERROR_CREATIVE_TYPE_UNSUPPORTED = 10003;

    /**
     * Results arrive later through the listener rather than on return; this path reports success
     * at most once, while onError passes along every error the partner sends.
     */
    private void loadHosted(Context context, AdapterLoadRequest commonRequest, AdapterLoadCallback<AdapterInterstitialSession> callback) {
        String trackingId = commonRequest.getPlacementId();
        LoadMode loadMode = commonRequest.isPreload() ? LoadMode.PRELOAD : LoadMode.LOAD;
        int requestedCount = commonRequest.getAdCount();
        // Clamps the count into 1..20, so 0 or -3 becomes 1 and 50 becomes 20.
        if (requestedCount <= 0) {
            requestedCount = 1;
        }

        if (requestedCount > 20) {
            requestedCount = 20;
        }

        AdSlot adSlot = new AdSlot();
        adSlot.placementId = trackingId;
        adSlot.adCount = requestedCount;
        adSlot.deepLinkEnabled = true;
        adSlot.renderControlEnabled = false;
        // This path uses a fixed 640 by 320 image size, unlike the self-rendered path, which takes
        // the request's accepted size.
        adSlot.imageWidthPx = 640;
        adSlot.imageHeightPx = 320;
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

        // The partner SDK must already be started; load's init-flag check keeps calls from
        // reaching here before that.
        SdkInstanceHolder.sdkInstance.getAdManager().createAdNative(context).loadFullScreenVideoAd(adSlot, new FullScreenVideoListener() {

            // Set by the first ad delivered, it is the guard that stops a later load or cache
            // callback from reporting a second success.
            private TapCSJInterstitialSession session;

            // Only the first non-null ad is delivered, whether it arrives on load or on cache.
            private void complete(FullScreenVideoAd ad) {
                if (this.session != null || ad == null)
                    return;
                this.session = new TapCSJInterstitialSession(ad);
                callback.onSuccess(Collections.singletonList(session));
            }


            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }

            // This cache callback carries no ad, so there is nothing to deliver.
            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(FullScreenVideoAd ad) {
                complete(ad);
            }

            @Override
            public void onFullScreenVideoAdLoad(FullScreenVideoAd fullScreenVideoAd) {
                complete(fullScreenVideoAd);
            }
        });
    }

    /**
     * Requests feed ads at the request's accepted width and height and wraps each non-null ad as a
     * fullscreen session.
     */
    private void loadSelfRendered(Context context, AdapterLoadRequest commonRequest, AdapterLoadCallback<AdapterInterstitialSession> callback) {
        String trackingId = commonRequest.getPlacementId();
        LoadMode loadMode = commonRequest.isPreload() ? LoadMode.PRELOAD : LoadMode.LOAD;
        int requestedCount = commonRequest.getAdCount();
        if (requestedCount <= 0) {
            requestedCount = 1;
        }

        if (requestedCount > 20) {
            requestedCount = 20;
        }

        int widthPx = commonRequest.getAcceptedWidthPx();
        int heightPy = commonRequest.getAcceptedHeightPx();

        AdSlot adSlot = new AdSlot();
        adSlot.placementId = trackingId;
        adSlot.adCount = requestedCount;
        adSlot.deepLinkEnabled = true;
        adSlot.renderControlEnabled = false;
        adSlot.imageWidthPx = widthPx;
        adSlot.imageHeightPx = heightPy;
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

        SdkInstanceHolder.sdkInstance.getAdManager().createAdNative(context).loadFeedAd(adSlot, new FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onFeedAdLoad(List<FeedAd> list) {
                final List<AdapterInterstitialSession> sessions = new ArrayList<>();
                if (list != null) {
                    for (FeedAd feedAd : list) {
                        if (feedAd == null)
                            continue;
                        sessions.add(new TapCSJNativeFullscreenSession(feedAd));
                    }
                }

                // A null list, an empty list or a list holding only nulls is reported as a failure
                // with ERROR_CREATIVE_TYPE_UNSUPPORTED rather than as an empty success.
                if (sessions.isEmpty()) {
                    callback.onFailure(ERROR_CREATIVE_TYPE_UNSUPPORTED, "CSJ Interstitial 自渲染素材为空");
                    return;
                }

                callback.onSuccess(sessions);
            }
        });
    }

    @Override
    public void load(Context context, AdapterInterstitialLoadRequest request, AdapterLoadCallback<AdapterInterstitialSession> callback) {
        // initSuccess turns true only in TapCSJManagerHolder's init success callback, so a load
        // before that, or after a failed init, fails at once with code 9999.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }

        // Self-rendered requests take the feed path; all others fall through to the full-screen
        // video path.
        if (request.isSelfRendered()) {
            loadSelfRendered(context, request.getCommon(), callback);
            return;
        }

        loadHosted(context, request.getCommon(), callback);
    }
}
