/*
 * Loads GDT splash ads after checking the shared init flag, choosing the path by
 * request.isSelfRendered. The hosted path creates a SplashAD whose listener creates one
 * TapGDTSplashSession on onADLoaded and forwards click, exposure and dismissal to it. The
 * self-rendered path loads NativeUnifiedAD data with the request query as dev extra and wraps
 * every non-null item in a TapGDTNativeSplashSession. Both paths finish through
 * GDTLoadInvocation.run with the callback, a load runnable and a TapAdCallbackAdapter.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoader;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BannerPostRunnable;
import unnamed.DispatchRunnable5;
import unnamed.TapAdCallbackAdapter;

/**
 * GDTSDK 开屏 AdLoader 实现。
 * <ul>
 *   <li>托管（hosted）：{@link com.qq.e.ads.splash.SplashAD}，
 *       加载成功后由 {@link TapGDTSplashSession} 透传 SDK 事件。</li>
 *   <li>自渲染（selfRendered）：{@link NativeUnifiedAD}，由 SDK 给出 {@link NativeUnifiedADData}，
 *       每个原生对象都包成 {@link TapGDTNativeSplashSession}。</li>
 * </ul>
 */
public final class TapGDTSplashAdLoader implements AdapterSplashLoader {

    /** hosted：按需预加载，然后只拉取广告不展示 */
    public static void fetchHostedAd(AdapterSplashLoadRequest request, SplashAD splashAd) {
        // preLoad runs only when the request asks for provider preload, and fetchAdOnly runs in
        // both cases.
        if (request.isProviderPreload()) {
            splashAd.preLoad();
        }
        splashAd.fetchAdOnly();
    }

    /** selfRendered：NativeUnifiedAD 加载数据，带查询参数 */
    public static void loadNativeWithParams(NativeUnifiedAD nativeUnifiedAD, AdapterSplashLoadRequest request, LoadAdParams params) {
        // Unlike the rewarded loader, this variant passes LoadAdParams along with the count.
        nativeUnifiedAD.loadData(request.getCommon().getAdCount(), params);
    }

    @Override
    public void load(Context context, AdapterSplashLoadRequest request,
                     AdapterLoadCallback<AdapterSplashSession> callback) {
        // Without a successful init, the method fails with 9999 and builds no SDK object.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "gdt sdk not init");
            return;
        }

        if (request.isSelfRendered()) {
            loadNative(context, request, callback);
        } else {
            loadHosted(context, request, callback);
        }
    }

    private void loadHosted(Context context, AdapterSplashLoadRequest request,
                            AdapterLoadCallback<AdapterSplashSession> callback) {
        // 监听器先于 SplashAD 创建，故用数组持有 SplashAD 与 onADLoaded 时创建的 session
        final SplashAD[] splashAdBox = new SplashAD[1];
        final TapGDTSplashSession[] sessionBox = new TapGDTSplashSession[1];
        // 超时毫秒数截断到 int 范围
        final int fetchDelay = (int) Math.min(2147483647L, request.getTimeoutMillis());
        SplashAD splashAd = new SplashAD(context, request.getCommon().getPlacementId(), new SplashADListener() {
            @Override
            public void onADDismissed() {
                // Dismissal, click and exposure events that arrive before onADLoaded find
                // sessionBox empty and are dropped.
                TapGDTSplashSession session = sessionBox[0];
                if (session != null) {
                    session.onClose();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // A null AdError maps to code -1 with an empty message.
                callback.onFailure(
                        adError == null ? -1 : adError.getErrorCode(),
                        adError == null ? "" : adError.getErrorMsg());
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
                TapGDTSplashSession session = sessionBox[0];
                if (session != null) {
                    session.onClick();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
                TapGDTSplashSession session = sessionBox[0];
                if (session != null) {
                    session.onShow();
                }
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // callback 只交付一次 session
                if (sessionBox[0] != null) {
                    return;
                }
                // splashAdBox[0] is filled right after construction and before the load runnable
                // is handed off, so the session holds the SplashAD that was loaded.
                sessionBox[0] = new TapGDTSplashSession(splashAdBox[0], expireTimestamp);
                callback.onSuccess(Collections.<AdapterSplashSession>singletonList(sessionBox[0]));
            }
        }, fetchDelay);
        // This must be set before GDTLoadInvocation.run, because onADLoaded reads it.
        splashAdBox[0] = splashAd;
        GDTLoadInvocation.run(callback,
                new DispatchRunnable5(20, request, splashAd),
                new TapAdCallbackAdapter(splashAd, 7));
    }

    private void loadNative(Context context, AdapterSplashLoadRequest request,
                            AdapterLoadCallback<AdapterSplashSession> callback) {
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context,
                request.getCommon().getPlacementId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // Null items are skipped. For example, a list of [a, null, b] yields two sessions,
                // each given the request and context.
                List<AdapterSplashSession> sessions = new ArrayList<>();
                if (list != null) {
                    for (NativeUnifiedADData data : list) {
                        if (data != null) {
                            sessions.add(new TapGDTNativeSplashSession(data, request, context));
                        }
                    }
                }
                // A null list or a list of only nulls fails with 9999.
                if (sessions.isEmpty()) {
                    callback.onFailure(9999, "广告拉取为空");
                    return;
                }
                callback.onSuccess(sessions);
            }

            @Override
            public void onNoAD(AdError adError) {
                callback.onFailure(
                        adError == null ? -1 : adError.getErrorCode(),
                        adError == null ? "" : adError.getErrorMsg());
            }
        });
        LoadAdParams params = new LoadAdParams();
        Map<String, String> extra = new HashMap<>();
        // The request query is sent to the SDK under the "query" key of the dev extra map.
        extra.put("query", request.getCommon().getQuery());
        params.setDevExtra(extra);
        // The params built above go into the runnable together with the request and the ad.
        GDTLoadInvocation.run(callback,
                new BannerPostRunnable(nativeUnifiedAD, request, params, 23),
                new TapAdCallbackAdapter(nativeUnifiedAD, 4));
    }
}
