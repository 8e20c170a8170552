/*
 * Wraps one hosted splash ad as a session. The constructor binds the ad's show, click and close
 * listeners and its download listener, and these forward to whatever event sink is current, so a
 * sink set later through setEventSink receives events from then on. The expiration time is fixed
 * at construction to 30 minutes ahead. Price, win and loss notices go to the ad and are recorded
 * through ProviderNoticeTrace. destroy drops the ad reference; after that isValid is false, show
 * does nothing, metadata is empty, price is 0 and notices are skipped.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.view.ViewGroup;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DownloadListener;
import unnamed.SplashAd;
import unnamed.SplashAdEventListener;

/**
 * Direction：处理穿山甲开屏广告的会话类。
 */
final class TapCSJSplashSession implements AdapterHostedSplashSession {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private static final long DEFAULT_EXPIRATION_MILLIS = 30 * 60 * 1000L;

    private SplashAd ad;
    /**
     * Computed once when the session is constructed; for the hosted loader that is after the
     * splash has rendered.
     */
    private final long expirationTimestamp = System.currentTimeMillis() + DEFAULT_EXPIRATION_MILLIS;

    /**
     * Starts as NONE, so events that arrive before a sink is set are dropped. volatile makes a
     * newly set sink visible to listener callbacks running on another thread.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    public TapCSJSplashSession(SplashAd ad) {
        this.ad = ad;
        bindEvents(ad);
    }

    /**
     * 完成开屏广告内部回调的绑定，用于接收事件。
     *
     * @param ad 穿山甲开屏广告对象。
     */
    private void bindEvents(SplashAd ad) {

        ad.setSplashAdListener(new SplashAdEventListener() {
            @Override
            public void onSplashAdClose(SplashAd ad, int reason) {
                // The close reason is not forwarded; every close is reported the same way.
                eventSink.onClose();
            }

            @Override
            public void onSplashAdClick(SplashAd ad) {
                eventSink.onClick(null);
            }

            @Override
            public void onSplashAdShow(SplashAd ad) {
                eventSink.onShow(null);
            }
        });
        ad.setDownloadListener(new DownloadListener() {
            // These flags report start, completion and installation once each. Pause and failure
            // clear downloading, so a resumed download reports start again, while completion and
            // installation never repeat.
            private final AtomicBoolean downloading = new AtomicBoolean(false);
            private final AtomicBoolean finished = new AtomicBoolean(false);
            private final AtomicBoolean installed = new AtomicBoolean(false);

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                if (downloading.compareAndSet(false, true)) {
                    eventSink.onDownloadStart(totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
                // The total size is passed for both size arguments, and the current byte count
                // follows them.
                downloading.set(false);
                eventSink.onDownloadPause(totalBytes, totalBytes, currentBytes, appName, fileName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
                downloading.set(false);
                eventSink.onDownloadFailure(totalBytes, totalBytes, currentBytes, appName, fileName, -1, "");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (finished.compareAndSet(false, true)) {
                    eventSink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (installed.compareAndSet(false, true)) {
                    // No size is available at install time, so 0 is reported.
                    eventSink.onInstalled(0L, appName, fileName);
                }
            }
        });
    }

    @Override
    public boolean isValid() {
        return this.ad != null;
    }

    @Override
    public void show(ViewGroup container) {
        // Reads the field once, so the null check and the call use the same reference.
        SplashAd ad = this.ad;
        if (ad != null) {
            ad.showSplashView(container);
        }
    }

    @Override
    public long getExpirationTimestamp() {
        return this.expirationTimestamp;
    }

    @Override
    public Map<String, Object> getMetadata() {
        SplashAd a = this.ad;
        if (a == null) {
            return Collections.emptyMap();
        }
        return AdapterAdMetadata.fromProvider(a.getMediaExtraInfo());
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        // A null sink is replaced by NONE, so the listeners can call eventSink without checking it
        // for null.
        this.eventSink = sink != null ? sink : AdapterAdEventSink.NONE;
    }

    @Override
    public long getPrice() {
        SplashAd ad = this.ad;
        return ad == null ? 0 : Utils.getCSJPrice(ad);
    }

    @Override
    public void sendLoss(long paidPrice, String winBidderName, String hightBidderName) {
        SplashAd ad = this.ad;
        if (ad != null) {
            // The trace records the same values that are passed to ad.loss: the price as a double,
            // the fixed reason "102" and hightBidderName.
            ProviderNoticeTrace.recordArguments(
                    "price", (double) paidPrice,
                    "lossReason", "102",
                    "winBidder", hightBidderName
            );
            ad.loss((double) paidPrice, "102", hightBidderName);
        }
    }

    @Override
    public void sendWin(long paidPrice, long winnerPrice, String winBidderName) {
        SplashAd ad = this.ad;
        if (ad != null) {
            ProviderNoticeTrace.recordArguments("price", (double) paidPrice);
            ad.win((double) paidPrice);
        }
    }

    @Override
    public void destroy() {
        // Only the reference is cleared; the listeners bound in the constructor remain attached to
        // the SDK ad object.
        this.ad = null;
    }
}
