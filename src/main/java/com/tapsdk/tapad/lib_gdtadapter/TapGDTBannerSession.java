/*
 * Wraps one UnifiedBannerView as an AdapterBannerSession. The constructor builds the view with a
 * listener, sizes it from the load request and sets its refresh to 0, and load starts the fetch
 * through GDTLoadInvocation. Whichever of onADReceive or onNoAD fires first is reported to the
 * constructor's loadCallback, and click, close and exposure are forwarded to the event sink when
 * one is set. Price, metadata and bidding win or loss notices go straight to the banner view.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapGDTBannerSession implements AdapterBannerSession {

    private final UnifiedBannerView bannerView;
    /**
     * Lets only the first of onADReceive or onNoAD reach the load callback, so it receives exactly
     * one outcome.
     */
    private final AtomicBoolean loadFinished = new AtomicBoolean(false);
    /**
     * Volatile, and each listener method copies it into a local before the null check, so a sink
     * cleared at the same moment cannot turn into a null call; events that arrive before
     * setEventSink are dropped.
     */
    private volatile AdapterAdEventSink eventSink;

    public TapGDTBannerSession(
            Activity activity,
            AdapterLoadRequest loadRequest,
            AdapterLoadCallback<AdapterBannerSession> loadCallback
    ) {
        bannerView = new UnifiedBannerView(activity, loadRequest.getPlacementId(), new UnifiedBannerADListener() {
            @Override
            public void onADClicked() {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onClick(bannerView);
                }
            }

            @Override
            public void onADClosed() {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onClose();
                }
            }

            @Override
            public void onADExposure() {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onShow(bannerView);
                }
            }

            @Override
            public void onADReceive() {
                if (loadFinished.compareAndSet(false, true)) {
                    loadCallback.onSuccess(Collections.singletonList(TapGDTBannerSession.this));
                }
            }

            @Override
            public void onNoAD(AdError error) {
                if (loadFinished.compareAndSet(false, true)) {
                    // A null error is reported as code -1 with an empty message.
                    loadCallback.onFailure(
                            error == null ? -1 : error.getErrorCode(),
                            error == null ? "" : error.getErrorMsg());
                }
            }

            @Override
            public void onADLeftApplication() {
            }
        });
        // A width of 0 or less fills the parent width and wraps the height; a positive width with
        // a height of 0 or less keeps that width and wraps the height, so 720 by 0 gives 720 px
        // wide and WRAP_CONTENT tall.
        int width = loadRequest.getAcceptedWidthPx();
        int height = loadRequest.getAcceptedHeightPx();
        if (width <= 0) {
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (height <= 0) {
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
        bannerView.setRefresh(0);
    }

    @Override
    public void destroy() {
        bannerView.destroy();
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(bannerView.getExtraInfo());
    }

    @Override
    public long getPrice() {
        return bannerView.getECPM();
    }

    @Override
    public View getView() {
        return bannerView;
    }

    @Override
    public boolean isValid() {
        return bannerView.isValid();
    }

    public void load(AdapterLoadCallback<AdapterBannerSession> callback) {
        // A no-fill map from the provider hook goes to this view's loss notification.
        GDTLoadInvocation.run(callback, bannerView::loadAD, bannerView::sendLossNotification);
    }

    @Override
    public void sendLoss(long winPrice, String adnId, String adnName) {
        bannerView.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winPrice, adnId, adnName)));
    }

    @Override
    public void sendWin(long winPrice, long secPrice, String adnId) {
        // adnId is not used here: the win map is built from the winning price and the second price
        // only.
        bannerView.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(winPrice, secPrice)));
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void sendLoss(long winPrice, String adnId, String adnName, String reason) {
        // Same as the three-argument sendLoss, but the loss map also carries the reason.
        bannerView.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winPrice, adnId, adnName, reason)));
    }
}
