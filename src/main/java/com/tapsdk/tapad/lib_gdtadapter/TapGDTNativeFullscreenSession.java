/*
 * Reuses the native feed session unchanged for rewarded and interstitial placements, so material,
 * binding, events and bidding behave exactly as in the feed. It passes no context to the parent.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;

/**
 * GDT 自渲染素材用作激励视频或插屏：由 core 全屏绘制，素材与事件同信息流。
 */
final class TapGDTNativeFullscreenSession extends TapGDTNativeFeedSession
        implements AdapterNativeRewardSession, AdapterInterstitialSession {

    TapGDTNativeFullscreenSession(NativeUnifiedADData data) {
        super(data, null);
    }
}
