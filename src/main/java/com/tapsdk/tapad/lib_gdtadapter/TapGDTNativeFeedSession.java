/*
 * Wraps one provider native ad so the mediation core can read its material, bind it into the
 * media's layout and settle bidding on it. bind hands the binding's container, logo layout params
 * and click views to the provider, whose listener forwards exposure, clicks and render errors to
 * the event sink. The listener reads the sink field on each callback, so a sink set after bind
 * still gets later events. Prices, validity, duration and metadata come straight from the provider
 * data. Win and loss notices are built as maps, passed through ProviderNoticeTrace.record, and
 * then sent.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeCreativeSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 一条 GDT 自渲染信息流：素材交给媒体排版，bind 时由 GDT 接管点击与曝光，事件转到 eventSink。
 */
class TapGDTNativeFeedSession implements AdapterNativeFeedSession, AdapterNativeCreativeSession {
    /**
     * The provider ad object. Every getter, bind, bidding notice and destroy call delegates to it.
     */
    private final NativeUnifiedADData data;
    private final Context context;
    /**
     * Starts as NONE so callbacks that arrive before any sink is set have a target. Volatile so a
     * sink replaced by setEventSink is visible to the listener whichever thread runs it.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapGDTNativeFeedSession(NativeUnifiedADData data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public void bind(Activity activity, AdapterNativeFeedBinding binding) {
        // Each callback reports against the binding's container rather than the view the provider
        // saw.
        data.bindAdToView(activity, binding.getContainer(), binding.getLogoLayoutParams(), binding.getClickViews(),
                new NativeADEventListener() {
                    @Override
                    public void onADExposed() {
                        eventSink.onShow(binding.getContainer());
                    }

                    @Override
                    public void onADClicked() {
                        eventSink.onClick(binding.getContainer());
                    }

                    @Override
                    public void onADError(AdError error) {
                        // A null error is reported as code -1 with an empty message.
                        eventSink.onRenderFailure(binding.getContainer(),
                                error == null ? -1 : error.getErrorCode(),
                                error == null ? "" : error.getErrorMsg());
                    }

                    // Status changes are not forwarded, so the sink never hears of them.
                    @Override
                    public void onADStatusChanged() {
                    }
                });
    }

    @Override
    public String getTitle() {
        return data.getTitle();
    }

    @Override
    public String getDescription() {
        return data.getDesc();
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        // Yields at most one image, the provider's single image URL, with width and height passed
        // as 0. A null or empty URL gives an empty list.
        String url = data.getImgUrl();
        if (url == null || url.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new AdapterNativeImage(url, 0, 0));
    }

    @Override
    public int getImageMode() {
        return 0;
    }

    @Override
    public int getInteractionType() {
        // Pattern type 1 maps to interaction type 1. Every other pattern type maps to 0.
        return data.getAdPatternType() == 1 ? 1 : 0;
    }

    /** GDT draws no media view of its own for image ads. */
    @Override
    public View getMediaView() {
        return null;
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
        return data.getVideoDuration();
    }

    @Override
    public void destroy() {
        data.destroy();
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(data.getExtraInfo());
    }

    @Override
    public long getPrice() {
        // The provider's eCPM is returned as is, without conversion.
        return data.getECPM();
    }

    @Override
    public boolean isValid() {
        return data.isValid();
    }

    @Override
    public void sendWin(long winPrice, long secondPrice, String adnId) {
        // Both prices go into Utils.getWinMap, and whatever ProviderNoticeTrace.record returns is
        // what the provider receives.
        data.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(winPrice, secondPrice)));
    }

    @Override
    public void sendLoss(long winPrice, String adnId, String adnName) {
        data.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winPrice, adnId, adnName)));
    }

    @Override
    public void sendLoss(long winPrice, String adnId, String adnName, String reason) {
        // Same as the three-argument loss notice, except the reason is passed to getLossMap as a
        // fourth argument.
        data.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winPrice, adnId, adnName, reason)));
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        // A null sink becomes NONE, so the listener never calls through null.
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }
}
