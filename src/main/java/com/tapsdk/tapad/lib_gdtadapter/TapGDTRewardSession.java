/*
 * Wraps the provider's hosted rewarded video, which the provider plays itself once show passes it
 * the activity. This class emits no events of its own. Its package-level eventSink() hands the
 * current sink to the code that receives the provider's callbacks. Price, validity and metadata
 * come from the provider ad. Win and loss notices follow the same record-then-send path as the
 * native sessions.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;

/**
 * 托管激励视频：GDT 自己播放，事件由 {@link TapGDTRewardedAdLoader} 的监听器转到 eventSink。
 */
final class TapGDTRewardSession implements AdapterHostedRewardSession {
    private final RewardVideoAD ad;
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapGDTRewardSession(RewardVideoAD ad) {
        this.ad = ad;
    }

    /**
     * Returns NONE until a sink is set, so callers need no null check.
     */
    AdapterAdEventSink eventSink() {
        return eventSink;
    }

    @Override
    public void show(Activity activity) {
        ad.showAD(activity);
    }

    @Override
    public void destroy() {
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(ad.getExtraInfo());
    }

    @Override
    public long getPrice() {
        return ad.getECPM();
    }

    @Override
    public boolean isValid() {
        return ad.isValid();
    }

    @Override
    public void sendWin(long winPrice, long secondPrice, String adnId) {
        // Both prices go into Utils.getWinMap, and the provider receives what
        // ProviderNoticeTrace.record returns.
        ad.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(winPrice, secondPrice)));
    }

    @Override
    public void sendLoss(long winPrice, String adnId, String adnName) {
        ad.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winPrice, adnId, adnName)));
    }

    @Override
    public void sendLoss(long winPrice, String adnId, String adnName, String reason) {
        ad.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winPrice, adnId, adnName, reason)));
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        // A null sink becomes NONE, so eventSink() never returns null.
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }
}
