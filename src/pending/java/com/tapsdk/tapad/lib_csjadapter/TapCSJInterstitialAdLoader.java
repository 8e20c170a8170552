package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoader;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.br3;
import unnamed.f5;
import unnamed.ip3;
import unnamed.mp3;
import unnamed.np3;
import unnamed.tp3;
import unnamed.zq3;

/**
 * Routes an interstitial request either to a hosted full-screen video load or to a self-rendered
 * feed load. Every failure goes through callback.onFailure.
 */
public final class TapCSJInterstitialAdLoader implements AdapterInterstitialLoader {
    private static final int ERROR_CREATIVE_TYPE_UNSUPPORTED = 10003;

    /**
     * The hosted path ignores the request's accepted size and always asks for 640 by 320.
     */
    private void loadHosted(Context context, AdapterLoadRequest commonRequest, AdapterLoadCallback<AdapterInterstitialSession> callback) {
        String trackingId = commonRequest.getPlacementId();
        ip3 loadMode = commonRequest.isPreload() ? ip3.PRELOAD : ip3.LOAD;
        int requestedCount = commonRequest.getAdCount();
        // The count is clamped to 1..20. For example, 0 or -3 becomes 1, and 35 becomes 20.
        if (requestedCount <= 0) {
            requestedCount = 1;
        }

        if (requestedCount > 20) {
            requestedCount = 20;
        }

        f5 adSlot = new f5();
        adSlot.a = trackingId;
        adSlot.f = requestedCount;
        adSlot.g = true;
        adSlot.h = false;
        adSlot.b = 640;
        adSlot.c = 320;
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

        tp3.a.m().createAdNative(context).loadFullScreenVideoAd(adSlot, new np3() {

            // This also keeps onSuccess to one call per load. Only one ad is wrapped, however many
            // were requested.
            private TapCSJInterstitialSession session;

            // Only the first non-null ad is delivered, whether it arrives on load or on cache.
            private void complete(br3 ad) {
                if (this.session != null || ad == null)
                    return;
                this.session = new TapCSJInterstitialSession(ad);
                callback.onSuccess(Collections.singletonList(session));
            }


            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }

            // This overload carries no ad, so nothing can be delivered from it.
            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(br3 ad) {
                complete(ad);
            }

            @Override
            public void onFullScreenVideoAdLoad(br3 fullScreenVideoAd) {
                complete(fullScreenVideoAd);
            }
        });
    }

    /**
     * The self-rendered path loads feed ads at the request's accepted size. Each ad is wrapped as
     * a fullscreen session.
     */
    private void loadSelfRendered(Context context, AdapterLoadRequest commonRequest, AdapterLoadCallback<AdapterInterstitialSession> callback) {
        String trackingId = commonRequest.getPlacementId();
        ip3 loadMode = commonRequest.isPreload() ? ip3.PRELOAD : ip3.LOAD;
        int requestedCount = commonRequest.getAdCount();
        // The count gets the same 1..20 clamp as the hosted path.
        if (requestedCount <= 0) {
            requestedCount = 1;
        }

        if (requestedCount > 20) {
            requestedCount = 20;
        }

        int widthPx = commonRequest.getAcceptedWidthPx();
        int heightPy = commonRequest.getAcceptedHeightPx();

        f5 adSlot = new f5();
        adSlot.a = trackingId;
        adSlot.f = requestedCount;
        adSlot.g = true;
        adSlot.h = false;
        adSlot.b = widthPx;
        adSlot.c = heightPy;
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
                final List<AdapterInterstitialSession> sessions = new ArrayList<>();
                // Null entries are skipped, so the session count can be lower than the number of
                // ads returned.
                if (list != null) {
                    for (zq3 feedAd : list) {
                        if (feedAd == null)
                            continue;
                        sessions.add(new TapCSJNativeFullscreenSession(feedAd));
                    }
                }

                // A null list, or one holding only nulls, is reported as failure 10003 rather than
                // as an empty success.
                if (sessions.isEmpty()) {
                    callback.onFailure(ERROR_CREATIVE_TYPE_UNSUPPORTED, "CSJ Interstitial 自渲染素材为空");
                    return;
                }

                callback.onSuccess(sessions);
            }
        });
    }

    @Override
    public void load(Context context, AdapterInterstitialLoadRequest request, AdapterLoadCallback<AdapterInterstitialSession> callback) {
        // Nothing is requested from the partner SDK until initialization has succeeded. Otherwise
        // the load fails with 9999.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }

        if (request.isSelfRendered()) {
            loadSelfRendered(context, request.getCommon(), callback);
            return;
        }

        loadHosted(context, request.getCommon(), callback);
    }
}
