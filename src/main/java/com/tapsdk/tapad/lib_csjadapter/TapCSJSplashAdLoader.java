/*
 * Loads splash ads through the SDK instance, either as a hosted splash that the SDK renders or as
 * self-rendered feed ads. After the same init-flag check as the other loaders,
 * request.isSelfRendered() selects the path. Sizes come from a chain of resolvers: the image size
 * falls back to the view size, and the view size falls back to screen dimensions arranged for the
 * requested orientation. The hosted path converts the view size to dp for the express size and
 * reports exactly once, through a shared AtomicBoolean, across load failure, render success and
 * render failure. The native path wraps each non-null feed ad in a TapCSJNativeSplashSession that
 * carries the double-window flag.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;
import android.content.res.Configuration;

import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoader;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdError;
import unnamed.AdSlot;
import unnamed.FeedAd;
import unnamed.FeedAdListener;
import unnamed.LoadMode;
import unnamed.SdkInstanceHolder;
import unnamed.SplashAd;
import unnamed.SplashAdListener;

public final class TapCSJSplashAdLoader implements AdapterSplashLoader {

    /**
     * Picks the width or height for the requested orientation, whatever way the device is
     * currently held. For a 1080x2340 screen, portrait gives a width of 1080 and a height of 2340,
     * and landscape gives 2340 and 1080. Any other orientation value returns the raw screen width
     * or height.
     */
    private static int screenDimension(
            Context context,
            AdapterSplashLoadRequest loadRequest,
            boolean preferWidth
    ) {
        int widthPx = AdapterViewSupport.screenWidthPx(context);
        int heightPx = AdapterViewSupport.screenHeightPx(context);
        if (loadRequest.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            return preferWidth ? Math.min(widthPx, heightPx) : Math.max(widthPx, heightPx);
        }
        if (loadRequest.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            return preferWidth ? Math.max(widthPx, heightPx) : Math.min(widthPx, heightPx);
        }
        return preferWidth ? widthPx : heightPx;
    }

    /**
     * A positive accepted width wins; zero or a negative value falls back to the orientation-aware
     * screen width.
     */
    private static int resolveViewWidth(
            Context context,
            AdapterSplashLoadRequest loadRequest
    ) {
        if (loadRequest.getCommon().getAcceptedWidthPx() > 0) {
            return loadRequest.getCommon().getAcceptedWidthPx();
        }
        return screenDimension(context, loadRequest, true);
    }

    private static int resolveViewHeight(
            Context context,
            AdapterSplashLoadRequest loadRequest
    ) {
        if (loadRequest.getCommon().getAcceptedHeightPx() > 0) {
            return loadRequest.getCommon().getAcceptedHeightPx();
        }
        return screenDimension(context, loadRequest, false);
    }

    /**
     * Returns the accepted image width if it is positive, else the view width, which may itself be
     * the accepted width or the screen width. Only the native path uses this.
     */
    private static int resolveImageWidth(
            Context context,
            AdapterSplashLoadRequest loadRequest
    ) {
        if (loadRequest.getAcceptedImageWidthPx() > 0) {
            return loadRequest.getAcceptedImageWidthPx();
        }
        return resolveViewWidth(context, loadRequest);
    }

    private static int resolveImageHeight(
            Context context,
            AdapterSplashLoadRequest loadRequest
    ) {
        if (loadRequest.getAcceptedImageHeightPx() > 0) {
            return loadRequest.getAcceptedImageHeightPx();
        }
        return resolveViewHeight(context, loadRequest);
    }

    /**
     * Requests one hosted splash sized to the resolved view in dp, with a fixed 640x320 image size
     * and the default user. The listener turns the first terminal event into a single callback.
     */
    private void loadHosted(
            Context context,
            AdapterSplashLoadRequest loadRequest,
            AdapterLoadCallback<AdapterSplashSession> callback
    ) {
        String placementId = loadRequest.getCommon().getPlacementId();
        // Splash loads use the request's provider-preload flag, not the common preload flag that
        // the rewarded loader reads.
        LoadMode loadMode = loadRequest.isProviderPreload() ? LoadMode.PRELOAD : LoadMode.LOAD;
        float adWidthDp = AdapterViewSupport.pxToDp(context, resolveViewWidth(context, loadRequest));
        float adHeightDp = AdapterViewSupport.pxToDp(context, resolveViewHeight(context, loadRequest));

        AdSlot adSlot = new AdSlot();
        adSlot.placementId = placementId;
        adSlot.adCount = 1;
        adSlot.deepLinkEnabled = true;
        adSlot.renderControlEnabled = false;
        adSlot.imageWidthPx = 640;
        adSlot.imageHeightPx = 320;
        adSlot.expressWidthDp = adWidthDp;
        adSlot.expressHeightDp = adHeightDp;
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

        // Shared by all the listener methods, so at most one of onSuccess or onFailure is ever
        // sent, even if the SDK reports both a render result and a load failure.
        AtomicBoolean callbackSent = new AtomicBoolean(false);
        // The long timeout is capped at Integer.MAX_VALUE before the int cast so that large values
        // do not wrap; for example, 3000 ms passes through unchanged.
        SdkInstanceHolder.sdkInstance.getAdManager().createAdNative(context).loadSplashAd(adSlot, new SplashAdListener() {
            @Override
            public void onSplashLoadFail(AdError error) {
                if (callbackSent.compareAndSet(false, true)) {
                    // A null error is reported as code -1 with an empty message.
                    callback.onFailure(
                            error == null ? -1 : error.getCode(),
                            error == null ? "" : error.getMsg()
                    );
                }
            }

            // Success is reported only once the splash has rendered, not when it has merely
            // loaded.
            @Override
            public void onSplashRenderSuccess(SplashAd ad) {
                if (callbackSent.compareAndSet(false, true)) {
                    callback.onSuccess(Collections.singletonList(new TapCSJSplashSession(ad)));
                }
            }

            // Completion waits for the render result, so loading alone sends nothing.
            @Override
            public void onSplashLoadSuccess(SplashAd ad) {

            }

            @Override
            public void onSplashRenderFail(SplashAd ad, AdError error) {
                if (callbackSent.compareAndSet(false, true)) {
                    callback.onFailure(
                            error == null ? -1 : error.getCode(),
                            error == null ? "" : error.getMsg()
                    );
                }
            }
        }, (int) Math.min(Integer.MAX_VALUE, loadRequest.getTimeoutMillis()));
    }

    private void loadNative(
            Context context,
            AdapterSplashLoadRequest loadRequest,
            AdapterLoadCallback<AdapterSplashSession> callback
    ) {
        String placementId = loadRequest.getCommon().getPlacementId();
        int adCount = loadRequest.getCommon().getAdCount();
        // Clamps the count to the range 1 to 20, as the rewarded loader does: 0 becomes 1 and 50
        // becomes 20.
        if (adCount <= 0) adCount = 1;
        if (adCount > 20) adCount = 20;
        int acceptedImageWidthPx = resolveImageWidth(context, loadRequest);
        int acceptedImageHeightPx = resolveImageHeight(context, loadRequest);
        LoadMode loadMode = loadRequest.isProviderPreload() ? LoadMode.PRELOAD : LoadMode.LOAD;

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
                // Null lists and null entries are skipped, and an empty result is still delivered
                // through onSuccess.
                List<AdapterSplashSession> result = new ArrayList<>();
                if (list != null) {
                    for (FeedAd feedAd : list) {
                        if (feedAd != null) {
                            // Each session gets the request's double-window flag, which is read
                            // when the callback runs.
                            result.add(new TapCSJNativeSplashSession(feedAd, loadRequest.isDoubleWindow()));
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
            AdapterSplashLoadRequest request,
            AdapterLoadCallback<AdapterSplashSession> callback
    ) {
        // Fails with code -1 before any SDK access when the init flag is not set.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(-1, "请初始化sdk");
            return;
        }

        if (request.isSelfRendered()) {
            loadNative(context, request, callback);
        } else {
            loadHosted(context, request, callback);
        }
    }
}
