/*
 * Wraps a loaded SplashAD for the hosted splash flow. It reports its price, validity, expiration
 * and metadata, shows the ad in a container, sends win and loss notices recorded through
 * ProviderNoticeTrace, and forwards the listener's click, close and show calls to a swappable
 * event sink. destroy drops the ad, after which each ad-backed method falls back to an empty
 * result or does nothing.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;

/**
 * GDTSDK 托管开屏 session。
 * <p>
 * 持有 {@link SplashAD} 引用，在容器中展示广告，并把 SDK 的点击、关闭、曝光事件转发给 eventSink。
 */
final class TapGDTSplashSession implements AdapterHostedSplashSession {

    /**
     * This is not final, because destroy clears it. Each method copies it to a local before
     * checking for null, so the check and the use see the same value.
     */
    private SplashAD ad;
    private final long expirationTimestamp;
    /**
     * volatile lets a sink set on one thread be seen by SDK callbacks on another. It starts as
     * NONE so that events before setEventSink are discarded.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    public TapGDTSplashSession(SplashAD ad, long expirationTimestamp) {
        this.ad = ad;
        this.expirationTimestamp = expirationTimestamp;
    }

    @Override
    public void destroy() {
        this.ad = null;
    }

    @Override
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    @Override
    public Map<String, Object> getMetadata() {
        SplashAD ad = this.ad;
        if (ad == null) {
            return Collections.emptyMap();
        }
        return AdapterAdMetadata.fromProvider(ad.getExtraInfo());
    }

    @Override
    public long getPrice() {
        SplashAD ad = this.ad;
        // Once destroyed, the session reports a price of 0.
        return ad == null ? 0L : ad.getECPM();
    }

    @Override
    public boolean isValid() {
        SplashAD ad = this.ad;
        // A destroyed session is never valid, whatever the SDK would report.
        return ad != null && ad.isValid();
    }

    /** SplashADListener 回调点击 */
    public void onClick() {
        eventSink.onClick(null);
    }

    /** SplashADListener 回调关闭 */
    public void onClose() {
        eventSink.onClose();
    }

    /** SplashADListener 回调曝光 */
    public void onShow() {
        eventSink.onShow(null);
    }

    @Override
    public void sendLoss(long winnerPrice, String lossReason, String winnerBidder) {
        SplashAD ad = this.ad;
        if (ad == null) return;
        // The loss map is passed through ProviderNoticeTrace.record before it reaches the SDK.
        ad.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winnerPrice, lossReason, winnerBidder)));
    }

    @Override
    public void sendLoss(long winnerPrice, String lossReason, String winBidder, String adnId) {
        SplashAD ad = this.ad;
        if (ad == null) return;
        ad.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winnerPrice, lossReason, winBidder, adnId)));
    }

    @Override
    public void sendWin(long winPrice, long secondPrice, String adnId) {
        SplashAD ad = this.ad;
        if (ad == null) return;
        // Only winPrice and secondPrice go into the win map.
        ad.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(winPrice, secondPrice)));
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        // A null sink is replaced with NONE, so the event methods need no null check.
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }

    @Override
    public void show(ViewGroup rootView) {
        SplashAD ad = this.ad;
        if (ad != null) {
            // After destroy this does nothing and adds nothing to rootView.
            ad.showAd(rootView);
        }
    }
}
