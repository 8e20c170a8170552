/*
 * Wraps a TapFeedAd as an AdapterNativeFeedSession, forwarding most getters, download actions and
 * bidding notifications straight to the ad. getMediaView and bind share the mediaContainer field.
 * getMediaView creates and caches a FrameLayout holding the ad view, and a later bind moves the
 * current ad view into that container before installing the download and video listeners. The
 * creating Context is held only weakly, so the container can be built only while that Context is
 * still reachable.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.internal.FeedAdBadge;
import com.tapsdk.tapad.lib_tapadadapter.utils.BiddingUtils;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TapFeedSessionAdapter implements AdapterNativeFeedSession {

    public final TapFeedAd feedAd;

    public final WeakReference<Context> contextRef;

    /**
     * Starts as NONE, and setEventSink turns null into NONE, so that setter never stores null.
     */
    public AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    /**
     * Marked volatile so a container created by getMediaView on one thread is visible to bind on
     * another. It stays null until getMediaView runs with a live Context.
     */
    public volatile FrameLayout mediaContainer;

    public TapFeedSessionAdapter(Context context, TapFeedAd feedAd) {
        this.feedAd = feedAd;
        // Video sound is switched off as soon as the session is created, before any view is bound.
        feedAd.closeVideoVolume();
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public final void bind(Activity activity, AdapterNativeFeedBinding binding) {
        FrameLayout container = binding.getContainer();
        List<View> clickViews = binding.getClickViews();
        List<View> creativeViews = binding.getCreativeViews();
        FrameLayout providerContainer = new FrameLayout(activity);
        binding.installProviderContainer(providerContainer);
        feedAd.registerViewForInteraction(activity, container, clickViews, creativeViews, null, null, null, new FeedInteractionListener(this, container));
        FeedAdBadge.updateLayoutParams(container, binding.getLogoLayoutParams());
        // Runs only when getMediaView was called before bind; otherwise the ad view is left where
        // it is. The view is first detached from its old parent, because Android throws
        // IllegalStateException when adding a View that already has a parent.
        if (mediaContainer != null) {
            View adView = feedAd.getAdView();
            if (adView != null) {
                mediaContainer.removeAllViews();
                ViewParent adViewParent = adView.getParent();
                if (adViewParent instanceof ViewGroup) {
                    ((ViewGroup) adViewParent).removeView(adView);
                }
                mediaContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mediaContainer.requestLayout();
            }
        }
        feedAd.setDownloadListener(new FeedDownloadListener(this));
        feedAd.setVideoAdListener(new FeedVideoAdListener(this));
        // The flag is only ever set to true here, so a binding that reports false leaves any
        // earlier setting unchanged.
        if (binding.isSelfDoubleWindow()) {
            feedAd.setIsSelfDoubleWindow(true);
        }
    }

    @Override
    public final int getInteractionType() {
        int interactionType = feedAd.getInteractionType();
        // Collapses the ad's type to two values: 1 stays 1, and any other value, such as 0 or 2,
        // becomes 0.
        return interactionType == 1 ? 1 : 0;
    }

    @Override
    public final AdapterAppComplianceInfo getComplianceInfo() {
        ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
        // A missing ComplianceInfo yields the shared EMPTY instance rather than null.
        if (complianceInfo == null) {
            return AdapterAppComplianceInfo.EMPTY;
        }
        return new AdapterAppComplianceInfo(
                complianceInfo.getAppName(),
                complianceInfo.getAppVersion(),
                complianceInfo.getDeveloperName(),
                complianceInfo.getPrivacyUrl(),
                complianceInfo.getFunctionDescUrl(),
                complianceInfo.getPermissionUrl(),
                complianceInfo.getAdLogIconUrl()
        );
    }

    @Override
    public final View getMediaView() {
        // Once created, the cached container is returned, so every later caller gets the same
        // view.
        if (mediaContainer != null) return mediaContainer;
        Context context = contextRef.get();
        View adView = feedAd.getAdView();
        if (context != null) {
            mediaContainer = new FrameLayout(contextRef.get());
            if (adView != null) {
                mediaContainer.addView(adView);
            }
            mediaContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return mediaContainer;
        }
        // If the Context has already been collected, no container is made or cached. The bare ad
        // view is returned instead, which may itself be null, and a later call tries again.
        return adView;
    }

    @Override
    public final int getImageMode() {
        return feedAd.getImageMode();
    }

    @Override
    public final String getIconUrl() {
        return feedAd.getIconUrl();
    }

    @Override
    public final String getTitle() {
        return feedAd.getTitle();
    }

    @Override
    public final String getDescription() {
        return feedAd.getDescription();
    }

    @Override
    public final float getScore() {
        return feedAd.getScore();
    }

    @Override
    public final long getPrice() {
        return feedAd.getPrice();
    }

    @Override
    public final List getImages() {
        ArrayList list = new ArrayList();
        List<ImageInfo> imageInfoList = feedAd.getImageInfoList();
        for (ImageInfo imageInfo : imageInfoList) {
            // Null entries in the ad's image list are skipped, so the result can be shorter than
            // the source list.
            if (imageInfo != null) {
                list.add(new AdapterNativeImage(imageInfo.imageUrl, imageInfo.width, imageInfo.height));
            }
        }
        return list;
    }

    @Override
    public final String getApkSize() {
        return feedAd.getApkSize();
    }

    @Override
    public final long getApkSizeBytes() {
        return feedAd.getApkSizeBytes();
    }

    @Override
    public final void confirmDownload() {
        feedAd.confirmDownload();
    }

    @Override
    public final void cancelDownload() {
        feedAd.cancelDownload();
    }

    @Override
    public final Map getMetadata() {
        return feedAd.getMediaExtraInfo();
    }

    @Override
    public final void destroy() {
        feedAd.dispose();
    }

    @Override
    public final boolean isValid() {
        return feedAd.isValid();
    }

    @Override
    public final void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink != null ? eventSink : AdapterAdEventSink.NONE;
    }

    @Override
    public final void sendLoss(long expectedEcpm, String lossAdsType, String adnId) {
        feedAd.sendLossNotification(BiddingUtils.getLossMap(expectedEcpm, lossAdsType, adnId));
    }

    @Override
    public final void sendWin(long winEcpm, long secondEcpm, String adnId) {
        // Both bidding calls leave map building to BiddingUtils. Here winEcpm and secondEcpm are
        // passed in that order.
        feedAd.sendWinNotification(BiddingUtils.getWinMap(winEcpm, secondEcpm));
    }
}
