/*
 * Represents one loaded express feed ad view as an AdapterExpressFeedSession. The load listener
 * calls the on* methods, and they pass each event to the event sink when one is set. render sets
 * the video autoplay option on the NativeExpressAD that sessions from the same attempt share, then
 * renders the view. Price, metadata and bidding notices come from the view, and destroy runs once.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapGDTExpressFeedSession implements AdapterExpressFeedSession {

    private final NativeExpressAD nativeExpressAd;
    private final NativeExpressADView view;
    private final Runnable onDestroy;
    /**
     * Makes destroy run only once, and makes isValid return false after destroy whatever the view
     * reports.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private volatile AdapterAdEventSink eventSink;

    public TapGDTExpressFeedSession(
            NativeExpressAD nativeExpressAd,
            NativeExpressADView view,
            Runnable onDestroy
    ) {
        this.nativeExpressAd = nativeExpressAd;
        this.view = view;
        this.onDestroy = onDestroy;
    }

    @Override
    public void destroy() {
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        // The supplied destroy action runs before the view itself is destroyed.
        onDestroy.run();
        view.destroy();
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(view.getExtraInfo());
    }

    @Override
    public long getPrice() {
        return view.getECPM();
    }

    @Override
    public boolean isValid() {
        return !destroyed.get() && view.isValid();
    }

    public void onClick() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
            sink.onClick(view);
        }
    }

    public void onClose() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
            sink.onClose();
        }
    }

    public void onRenderFailure() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
            // The provider callback carries no error details, so -1 and an empty message are
            // reported.
            sink.onRenderFailure(view, -1, "");
        }
    }

    public void onRenderSuccess() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
            // The render-success callback carries no size, so 0 by 0 is reported.
            sink.onRenderSuccess(view, 0F, 0F);
        }
    }

    public void onShow() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
            sink.onShow(view);
        }
    }

    @Override
    public void render(AdapterExpressFeedRenderOptions options) {
        // isAutoPlayAlways maps to policy 1 and anything else to 0, applied before view.render.
        int autoPlayPolicy = options.isAutoPlayAlways() ? 1 : 0;
        nativeExpressAd.setVideoOption((new VideoOption.Builder())
                .setAutoPlayPolicy(autoPlayPolicy)
                .build());
        view.render();
    }

    @Override
    public void sendLoss(long winPrice, String adnId, String adnName) {
        view.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winPrice, adnId, adnName)));
    }

    @Override
    public void sendWin(long winPrice, long secPrice, String adnId) {
        // adnId is not used here: the win map is built from the winning price and the second price
        // only.
        view.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(winPrice, secPrice)));
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void sendLoss(long winPrice, String adnId, String adnName, String reason) {
        // Same as the three-argument sendLoss, but the loss map also carries the reason.
        view.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winPrice, adnId, adnName, reason)));
    }
}
