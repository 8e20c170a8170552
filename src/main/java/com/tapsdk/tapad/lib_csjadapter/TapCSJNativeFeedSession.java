/*
 * Wraps one CSJ self-rendered FeedAd as a native feed and creative session. The constructor
 * installs a download listener and bind registers the media's views; both forward provider
 * callbacks to eventSink, which is read at each event, so a sink set later through setEventSink
 * still receives them. destroy clears the ad, after which the getters return empty defaults,
 * isValid is false and bind, win and loss do nothing.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeCreativeSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.DownloadListener;
import unnamed.FeedAd;

/**
 * 穿山甲自渲染素材：标题、图片等交给媒体排版，bind 时由穿山甲接管点击与曝光，事件转到 eventSink。
 * The fullscreen and splash self-render sessions are the same material in another slot.
 */
class TapCSJNativeFeedSession implements AdapterNativeFeedSession, AdapterNativeCreativeSession {
    /**
     * Null only after destroy; bind, destroy, metadata, price, win and loss copy it to a local
     * first so a destroy in between cannot null it mid-call.
     */
    private FeedAd ad;
    /**
     * Never null, since it starts as NONE and setEventSink maps null to NONE, so the callbacks
     * dereference it unchecked; volatile so a sink set on another thread is seen by provider
     * callbacks.
     */
    volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapCSJNativeFeedSession(FeedAd ad) {
        this.ad = ad;
        // The sink takes appName before fileName, the reverse of the provider's argument order, in
        // every download event below.
        ad.setDownloadListener(new DownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                // Each active callback is sent as a start; currentBytes is dropped, so the sink
                // gets no progress count.
                eventSink.onDownloadStart(totalBytes, appName, fileName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
                // totalBytes fills both size arguments; paused at 40 of 100 bytes, the sink gets
                // (100, 100, 40, appName, fileName).
                eventSink.onDownloadPause(totalBytes, totalBytes, currentBytes, appName, fileName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
                // The provider passes no error detail here, so the failure goes out with code -1
                // and an empty message.
                eventSink.onDownloadFailure(totalBytes, totalBytes, currentBytes, appName, fileName, -1, "");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                eventSink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                eventSink.onInstalled(0L, appName, fileName);
            }
        });
    }

    @Override
    public void bind(Activity activity, AdapterNativeFeedBinding binding) {
        // Local copy so a concurrent destroy cannot null the ad between the check and
        // registerViewForInteraction; a destroyed session binds nothing.
        FeedAd ad = this.ad;
        if (ad == null) {
            return;
        }
        ad.registerViewForInteraction(binding.getContainer(), binding.getClickViews(), binding.getCreativeViews(),
                new FeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view) {
                        eventSink.onClick(view);
                    }

                    @Override
                    public void onAdCreativeClick(View view) {
                        eventSink.onClick(view);
                    }

                    @Override
                    public void onAdShow() {
                        // The binding's container is read when the show fires and reported as the
                        // shown view.
                        eventSink.onShow(binding.getContainer());
                    }
                });
    }

    @Override
    public String getTitle() {
        // After destroy the getters fall back to empty values: "" for text, 0 for modes, null for
        // the media view, an empty list for images.
        return ad == null ? "" : ad.getTitle();
    }

    @Override
    public String getDescription() {
        return ad == null ? "" : ad.getDescription();
    }

    @Override
    public String getIconUrl() {
        return ad == null ? "" : ad.getIconUrl();
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        if (ad == null) {
            return Collections.emptyList();
        }
        List<AdapterNativeImage> images = new ArrayList<>();
        for (String url : ad.getImageUrls()) {
            // The provider gives only URLs, so width and height go out as 0; a new list is built
            // on each call.
            images.add(new AdapterNativeImage(url, 0, 0));
        }
        return images;
    }

    @Override
    public int getImageMode() {
        return ad == null ? 0 : ad.getImageMode();
    }

    @Override
    public int getInteractionType() {
        return ad == null ? 0 : ad.getInteractionType();
    }

    @Override
    public View getMediaView() {
        return ad == null ? null : ad.getAdView();
    }

    @Override
    public float getScore() {
        return 0F;
    }

    @Override
    public String getApkSize() {
        return "";
    }

    @Override
    public long getApkSizeBytes() {
        return 0L;
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        return AdapterAppComplianceInfo.EMPTY;
    }

    @Override
    public void confirmDownload() {
    }

    @Override
    public void cancelDownload() {
    }

    @Override
    public long getDurationMillis() {
        // Scales the provider duration by 1000 into milliseconds, for example 15 becomes 15000;
        // the cast drops any fraction left.
        return ad == null ? 0L : (long) (ad.getVideoDuration() * 1000);
    }

    @Override
    public void destroy() {
        FeedAd ad = this.ad;
        // Cleared before the provider destroy, so a second destroy finds null and does nothing,
        // and isValid turns false at once.
        this.ad = null;
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public Map<String, Object> getMetadata() {
        FeedAd ad = this.ad;
        return ad == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

    @Override
    public long getPrice() {
        FeedAd ad = this.ad;
        return ad == null ? 0 : Utils.getCSJPrice(ad);
    }

    @Override
    public boolean isValid() {
        return ad != null;
    }

    @Override
    public void sendWin(long winPrice, long secondPrice, String adnId) {
        FeedAd ad = this.ad;
        if (ad != null) {
            // The trace records the same price, as a double, that win receives.
            ProviderNoticeTrace.recordArguments("price", (double) winPrice);
            ad.win((double) winPrice);
        }
    }

    @Override
    public void sendLoss(long winPrice, String adnId, String adnName) {
        FeedAd ad = this.ad;
        if (ad != null) {
            // Loss goes out with the fixed reason code 102 and the winning network's name; the
            // trace records exactly the arguments that loss receives.
            ProviderNoticeTrace.recordArguments("price", (double) winPrice, "lossReason", "102", "winBidder", adnName);
            ad.loss((double) winPrice, "102", adnName);
        }
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }
}
