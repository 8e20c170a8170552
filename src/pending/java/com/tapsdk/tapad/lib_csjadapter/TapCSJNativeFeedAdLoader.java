package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

import java.util.ArrayList;
import java.util.List;

import unnamed.f5;
import unnamed.ip3;
import unnamed.mp3;
import unnamed.tp3;
import unnamed.zq3;

/**
 * Loads native feed ads and wraps each non-null ad as a feed session.
 */
public final class TapCSJNativeFeedAdLoader implements AdapterNativeFeedLoader {
    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterNativeFeedSession> callback) {
        // Fails with 9999 without contacting the partner SDK until initialization has succeeded.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }

        String trackingId = request.getPlacementId();
        int requestedCount = request.getAdCount();
        // The count is clamped to 1..20. For example, 0 becomes 1, and 50 becomes 20.
        if (requestedCount <= 0) {
            requestedCount = 1;
        }

        if (requestedCount > 20) {
            requestedCount = 20;
        }

        // The request's accepted size is passed through unchanged.
        int widthPx = request.getAcceptedWidthPx();
        int heightPx = request.getAcceptedHeightPx();

        ip3 loadMode = request.isPreload() ? ip3.PRELOAD : ip3.LOAD;

        f5 adSlot = new f5();
        adSlot.a = trackingId;
        adSlot.f = requestedCount;
        adSlot.g = true;
        adSlot.h = false;
        adSlot.b = widthPx;
        adSlot.c = heightPx;
        adSlot.d = 0.0f;
        adSlot.e = 0.0f;
        adSlot.i = null;
        adSlot.j = "defaultUser";
        adSlot.k = 2;
        adSlot.m = true;
        adSlot.n = null;
        adSlot.o = 0;
        adSlot.p = null;
        adSlot.r = null;
        adSlot.s = null;
        adSlot.t = null;
        adSlot.l = 0;
        adSlot.q = null;
        adSlot.u = null;
        adSlot.v = loadMode;
        adSlot.x = null;
        adSlot.w = 0;

        tp3.a.m().createAdNative(context).loadFeedAd(adSlot, new mp3() {
            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onFeedAdLoad(List<zq3> list) {
                final List<AdapterNativeFeedSession> feedAds = new ArrayList<>();

                if (list != null) {
                    for (zq3 feedAd : list) {
                        if (feedAd == null) {
                            continue;
                        }

                        feedAds.add(new TapCSJNativeFeedSession(feedAd));
                    }
                }

                // Unlike the self-rendered interstitial path, a null or all-null list is delivered
                // as an empty success, not as a failure.
                callback.onSuccess(feedAds);
            }
        });
    }
}
