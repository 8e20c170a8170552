/*
 * Declares what a loaded feed ad offers the app: win and loss notices and a price for bidding,
 * rendering into an express view, binding the app's own views for clicks and shows, video and
 * download control, and its material. The nested listener interfaces are the callbacks the app
 * hands to the setters and to registerViewForInteraction. AdClickPassiveListener goes the other
 * way: the app gets it from the ad and calls it.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.VideoOption;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.List;
import java.util.Map;

/**
 * A loaded feed ad: its material, the views the app binds to it, and its listeners.
 */
public interface TapFeedAd {
    boolean isValid();

    void sendWinNotification(Map<String, Object> mediaInfo);

    void sendLossNotification(Map<String, Object> mediaInfo);

    View getAdView();

    /**
     * Two overloads: one takes the Activity to render in, the other takes only the option.
     */
    void render(Activity activity, FeedOption feedOption);

    void render(FeedOption feedOption);

    /**
     * The two overloads differ only in the leading Activity. The view lists sort the app's views
     * into click, creative, label, channel and interest roles.
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            List<View> adLabels, List<View> channelView, List<View> interestView,
            AdInteractionListener interactionListener);

    void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews,
            List<View> creativeViews, List<View> adLabels, List<View> channelView, List<View> interestView,
            AdInteractionListener interactionListener);

    void setIsSelfDoubleWindow(boolean selfDoubleWindow);

    void setVolumeVisible(boolean visible);

    void setVideoOption(VideoOption option);

    void setVideoAdListener(VideoAdListener videoAdListener);

    AdClickPassiveListener getAdClickPassiveListener();

    List<ImageInfo> getImageInfoList();

    Map<String, Object> getMediaExtraInfo();

    int getInteractionType();

    void setExpressRenderListener(ExpressRenderListener listener);

    void setDownloadListener(TapAppDownloadListener listener);

    void confirmDownload();

    void cancelDownload();

    void openVideoVolume();

    void closeVideoVolume();

    void closeDownloadFloatingDialog();

    void setVideoPlaySelfController(boolean selfController);

    void startVideoPlay();

    void stopVideoPlay();

    String getIconUrl();

    float getScore();

    String getTitle();

    String getDescription();

    String getApkSize();

    /**
     * The package size as a byte count, beside getApkSize's text form.
     */
    long getApkSizeBytes();

    int getImageMode();

    long getPrice();

    ComplianceInfo getComplianceInfo();

    void dispose();

    /**
     * Implemented by the app and passed to registerViewForInteraction; each callback except the
     * first two names only the ad it concerns.
     */
    interface AdInteractionListener {
        void onAdClicked(View view, TapFeedAd ad);

        void onAdCreativeClick(View view, TapFeedAd ad);

        void onAdShow(TapFeedAd ad);

        /** Once per ad, before the first onAdShow. */
        void onDistinctAdShow(TapFeedAd ad);

        void onAdValidView(TapFeedAd ad);

        void onDownloadWindowConfirm(TapFeedAd ad);
    }

    interface ExpressRenderListener {
        void onAdClicked(View view);

        void onAdClosed(View view);

        void onRenderFail(View view, TapFeedAd ad, int code, String message);
    }

    /**
     * Given through setVideoAdListener; each callback receives the ad, and onVideoError also
     * receives a code and a message.
     */
    interface VideoAdListener {
        void onVideoStart(TapFeedAd ad);

        void onVideoPause(TapFeedAd ad);

        void onVideoPrepared(TapFeedAd ad);

        void onVideoError(TapFeedAd ad, int code, String message);

        void onVideoVolumeOpen(TapFeedAd ad);

        void onVideoVolumeClose(TapFeedAd ad);
    }

    /** Lets the app report clicks and shows it detected on its own views. */
    interface AdClickPassiveListener {
        void adCreativePassiveClick();

        void adPassiveShow();
    }
}
