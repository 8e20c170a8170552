/*
 * Wraps one CSJ hosted RewardVideoAd. The constructor installs the reward interaction listener,
 * which forwards each playback event to the volatile eventSink read at event time, so setEventSink
 * may come after construction, and a null sink becomes NONE. show hands the activity to the
 * provider and bidding results go to win and loss; after destroy, show, win and loss do nothing,
 * metadata is empty, price is 0 and isValid is false.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;

import unnamed.RewardVideoAd;

/**
 * 托管激励视频：穿山甲自己播放，播放、点击、奖励校验与关闭转到 eventSink。
 */
final class TapCSJRewardSession implements AdapterHostedRewardSession {
    private RewardVideoAd ad;
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapCSJRewardSession(RewardVideoAd ad) {
        this.ad = ad;
        ad.setRewardAdInteractionListener(new RewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Hosted playback has no media view, so show and click pass null as the view.
                eventSink.onShow(null);
            }

            @Override
            public void onAdVideoBarClick() {
                eventSink.onClick(null);
            }

            @Override
            public void onAdClose() {
                eventSink.onClose();
            }

            @Override
            public void onVideoComplete() {
                // The provider callback carries no value, so 0 is passed.
                eventSink.onVideoComplete(0);
            }

            @Override
            public void onSkippedVideo() {
                eventSink.onSkip();
            }

            @Override
            public void onRewardVerify(boolean verified, int amount, String name, int errorCode, String errorMsg) {
                eventSink.onRewardVerify(verified, amount, name, errorCode, errorMsg);
            }
        });
    }

    @Override
    public void show(Activity activity) {
        RewardVideoAd ad = this.ad;
        if (ad != null) {
            ad.showRewardVideoAd(activity);
        }
    }

    @Override
    public void destroy() {
        // No provider destroy call is made; clearing the field alone turns every other method into
        // its empty or no-op case.
        ad = null;
    }

    @Override
    public Map<String, Object> getMetadata() {
        RewardVideoAd ad = this.ad;
        return ad == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

    @Override
    public long getPrice() {
        RewardVideoAd ad = this.ad;
        return ad == null ? 0 : Utils.getCSJPrice(ad);
    }

    @Override
    public boolean isValid() {
        RewardVideoAd ad = this.ad;
        // Valid only while not destroyed and before the provider's expiration: with expiration at
        // now + 1000 ms it reads true, and false once that moment passes.
        return ad != null && ad.getExpirationTimestamp() > System.currentTimeMillis();
    }

    @Override
    public void sendWin(long winPrice, long secondPrice, String adnId) {
        RewardVideoAd ad = this.ad;
        if (ad != null) {
            ProviderNoticeTrace.recordArguments("price", (double) winPrice);
            ad.win((double) winPrice);
        }
    }

    @Override
    public void sendLoss(long winPrice, String adnId, String adnName) {
        RewardVideoAd ad = this.ad;
        if (ad != null) {
            ProviderNoticeTrace.recordArguments("price", (double) winPrice, "lossReason", "102", "winBidder", adnName);
            // Same fixed reason 102 and winner name as the feed session; the trace records exactly
            // what loss receives.
            ad.loss((double) winPrice, "102", adnName);
        }
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }
}
