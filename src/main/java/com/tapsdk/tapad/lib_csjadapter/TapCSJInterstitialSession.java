/*
 * Wraps one loaded full-screen video ad as a hosted interstitial session. It forwards the ad's
 * interaction and download callbacks to an event sink, shows the ad, and reports price, metadata,
 * validity and auction results. The constructor binds both listeners at once, and they read the
 * eventSink field on every callback. As a result, a sink installed later through setEventSink gets
 * events from then on, and until then events go to AdapterAdEventSink.NONE. destroy drops the ad
 * reference, after which each method that reads it does nothing or returns an empty, zero or false
 * result.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdEventListener;
import unnamed.FullScreenVideoAd;
import unnamed.DownloadListener;
import unnamed.AdLifecycle;

final class TapCSJInterstitialSession implements AdapterHostedInterstitialSession {
    private FullScreenVideoAd ad;
    /**
     * Volatile so that a sink set on one thread is seen by listener callbacks running on another.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    public TapCSJInterstitialSession(FullScreenVideoAd ad) {
        this.ad = ad;

        bindInteractionEvents(ad);
        bindDownloadEvents(ad);
    }

    private void bindDownloadEvents(FullScreenVideoAd ad) {
        ad.setDownloadListener(new DownloadListener() {
            // Per-ad flags that limit start, finish and install events to one report each; pause
            // and failure clear downloading, so the next active callback after them reports a
            // fresh start.
            private final AtomicBoolean downloading = new AtomicBoolean(false);
            private final AtomicBoolean finished = new AtomicBoolean(false);
            private final AtomicBoolean installed = new AtomicBoolean(false);

            @Override
            public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                // Only the first active callback since creation or since the last pause or failure
                // passes; repeated progress updates return here.
                if (!downloading.compareAndSet(false, true)) {
                    return;
                }

                eventSink.onDownloadStart(
                        totalBytes,
                        appName,
                        fileName
                );
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
                downloading.set(false);

                eventSink.onDownloadFailure(
                        totalBytes,
                        totalBytes,
                        currentBytes,
                        appName,
                        fileName,
                        -1,
                        ""
                );
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                // finished is never reset, so this session reports completion at most once.
                if (!finished.compareAndSet(false, true)) {
                    return;
                }

                eventSink.onDownloadComplete(
                        totalBytes,
                        totalBytes,
                        appName,
                        fileName
                );
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
                downloading.set(false);

                eventSink.onDownloadPause(
                        totalBytes,
                        totalBytes,
                        currentBytes,
                        appName,
                        fileName
                );
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                // Like finished, installed is never cleared, so install is reported at most once.
                if (!installed.compareAndSet(false, true)) {
                    return;
                }

                eventSink.onInstalled(
                        0,
                        appName,
                        fileName
                );
            }
        });
    }

    private void bindInteractionEvents(FullScreenVideoAd ad) {
        ad.setFullScreenVideoAdInteractionListener(new AdEventListener() {

            @Override
            public void onAdClose() {
                eventSink.onClose();
            }

            @Override
            public void onAdShow() {
                eventSink.onShow(null);
            }

            @Override
            public void onAdVideoBarClick() {
                eventSink.onClick(null);
            }

            @Override
            public void onSkippedVideo() {
                eventSink.onSkip();
            }

            @Override
            public void onVideoComplete() {
                eventSink.onVideoComplete(0);
            }
        });
    }

    @Override
    public void destroy() {
        ad = null;
    }

    @Override
    public Map<String, Object> getMetadata() {
        // Reads the field into a local once, so the null check and the call use the same object
        // even if destroy runs in between.
        final FullScreenVideoAd ad = this.ad;
        if (ad == null) {
            return Collections.emptyMap();
        }

        return AdapterAdMetadata.fromProvider(
                ad.getMediaExtraInfo()
        );
    }

    @Override
    public long getPrice() {
        final FullScreenVideoAd ad = this.ad;
        if (ad == null) {
            return 0;
        }

        return Utils.getCSJPrice(ad);
    }

    @Override
    public boolean isValid() {
        final FullScreenVideoAd ad = this.ad;
        // Valid only while the ad is held and its expiration timestamp is later than the current
        // wall-clock time in milliseconds.
        return ad != null && ad.getExpirationTimestamp() > System.currentTimeMillis();
    }

    @Override
    public void sendLoss(long price, String auctionId, String winBidder) {
        // The assignment shows that FullScreenVideoAd is an AdLifecycle, the type that carries the
        // win and loss notices.
        final AdLifecycle ad = this.ad;
        if (ad != null) {
            // The long price is widened to double for both the trace record and the partner
            // notice, and the same fixed reason code "102" goes to both.
            final double priceValue = price;
            ProviderNoticeTrace.recordArguments(
                    "price", priceValue,
                    "lossReason", "102",
                    "winBidder", winBidder
            );

            ad.loss(
                    priceValue,
                    "102",
                    winBidder
            );
        }
    }

    @Override
    public void sendWin(long price, long secondPrice, String auctionId) {
        final AdLifecycle ad = this.ad;
        if (ad != null) {
            // The same widened price goes to both the trace and the win notice; secondPrice and
            // auctionId are not passed on.
            final double priceValue = price;
            ProviderNoticeTrace.recordArguments(
                    "price", priceValue
            );

            ad.win(priceValue);
        }
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        // Null is replaced by NONE, so the listeners can call the sink without a null check.
        this.eventSink = (eventSink == null) ? AdapterAdEventSink.NONE : eventSink;
    }

    @Override
    public void show(Activity activity) {
        final FullScreenVideoAd ad = this.ad;
        if (ad != null) {
            ad.showFullScreenVideoAd(activity);
        }
    }
}
