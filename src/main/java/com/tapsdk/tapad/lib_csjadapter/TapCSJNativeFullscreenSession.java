/*
 * Reuses the self-rendered feed session as a reward or interstitial session: material, download
 * and click events, bidding and destroy all come from TapCSJNativeFeedSession unchanged.
 */
package com.tapsdk.tapad.lib_csjadapter;

import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;

import unnamed.FeedAd;

/**
 * 穿山甲自渲染素材用作激励视频或插屏：由 core 全屏绘制，素材与事件同信息流。
 */
final class TapCSJNativeFullscreenSession extends TapCSJNativeFeedSession
        implements AdapterNativeRewardSession, AdapterInterstitialSession {

    TapCSJNativeFullscreenSession(FeedAd ad) {
        super(ad);
    }
}
