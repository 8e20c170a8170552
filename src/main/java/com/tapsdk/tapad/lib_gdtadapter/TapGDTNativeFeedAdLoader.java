/*
 * Loads GDT self-rendered native feed ads for the mediation. load refuses with 9999 until
 * TapGDTManagerHolder.initSuccess is set, then creates a LoadAttempt whose NativeUnifiedAD
 * listener wraps each returned NativeUnifiedADData in a TapGDTNativeFeedSession and reports them,
 * or a failure, to the callback. start builds the LoadAdParams and passes them on to
 * GDTLoadInvocation.run; applyParams is where loadData is issued with the requested ad count.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GDTSDK 原生自渲染信息流 AdLoader：NativeUnifiedAD 加载，每条数据包成 {@link TapGDTNativeFeedSession}。
 */
public final class TapGDTNativeFeedAdLoader implements AdapterNativeFeedLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterNativeFeedSession> callback) {
        // Checked first so no GDT object is built before the SDK has started; until then every
        // load fails with 9999.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "gdt sdk not init");
            return;
        }
        new LoadAttempt(context, request, callback).start();
    }

    /** One load: the query goes to GDT as dev extra, as for the self-rendered splash. */
    public static final class LoadAttempt {
        private final AdapterLoadCallback<AdapterNativeFeedSession> callback;
        private final AdapterLoadRequest request;
        final NativeUnifiedAD nativeUnifiedAD;

        LoadAttempt(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterNativeFeedSession> callback) {
            this.callback = callback;
            this.request = request;
            nativeUnifiedAD = new NativeUnifiedAD(context, request.getPlacementId(), new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    // A null list and null entries are skipped; each session keeps the context
                    // that was passed to load.
                    List<AdapterNativeFeedSession> sessions = new ArrayList<>();
                    if (list != null) {
                        for (NativeUnifiedADData data : list) {
                            if (data != null) {
                                sessions.add(new TapGDTNativeFeedSession(data, context));
                            }
                        }
                    }
                    // An empty result, including a null list, is reported as failure 9999 rather
                    // than as an empty success.
                    if (sessions.isEmpty()) {
                        callback.onFailure(9999, "广告拉取为空");
                        return;
                    }
                    callback.onSuccess(sessions);
                }

                @Override
                public void onNoAD(AdError adError) {
                    // A null error becomes -1 with an empty message.
                    callback.onFailure(
                            adError == null ? -1 : adError.getErrorCode(),
                            adError == null ? "" : adError.getErrorMsg());
                }
            });
        }

        public static void applyParams(LoadAttempt attempt, LoadAdParams params) {
            // Asks for the request's ad count with the given params; this file calls loadData
            // nowhere else.
            attempt.nativeUnifiedAD.loadData(attempt.request.getAdCount(), params);
        }

        void start() {
            LoadAdParams params = new LoadAdParams();
            Map<String, String> extra = new HashMap<>();
            // The request's query goes to GDT under the dev-extra key "query".
            extra.put("query", request.getQuery());
            params.setDevExtra(extra);
            // The callback, a dispatcher holding this attempt and the params, and the ad's
            // sendLossNotification as a method reference are handed to GDTLoadInvocation.run.
            GDTLoadInvocation.run(callback, new LoadAttemptDispatcher(1, this, params),
                    nativeUnifiedAD::sendLossNotification);
        }
    }
}
