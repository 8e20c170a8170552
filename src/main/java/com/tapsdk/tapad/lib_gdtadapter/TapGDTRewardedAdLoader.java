/*
 * Loads GDT rewarded ads after checking the shared init flag in TapGDTManagerHolder, then branches
 * on request.isSelfRendered. The self-rendered path wraps only the first returned
 * NativeUnifiedADData in a TapGDTNativeFullscreenSession. The hosted path builds a RewardVideoAD
 * with server-side verification options and creates a TapGDTRewardSession only when onADLoad
 * fires. Both paths end by handing the callback, a load runnable and a TapAdCallbackAdapter to
 * GDTLoadInvocation.run. Hosted SDK events after loading are routed to the session's event sink,
 * and onReward goes through forwardRewardCallback, which reports an observation summary and then a
 * verified reward.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.DispatchRunnable3;
import unnamed.DispatchRunnable5;
import unnamed.TapAdCallbackAdapter;

/**
 * GDTSDK 激励视频 AdLoader 实现。
 * <p>
 * 托管渲染用 {@link com.qq.e.ads.rewardvideo.RewardVideoAD} 加载，成功后包成 {@link TapGDTRewardSession}；
 * 自渲染用 {@link NativeUnifiedAD} 加载，首条数据包成 {@link TapGDTNativeFullscreenSession}。
 */
public final class TapGDTRewardedAdLoader implements AdapterRewardLoader {

    /** 自渲染：NativeUnifiedAD 按请求数量加载广告数据 */
    public static void loadNativeData(NativeUnifiedAD nativeUnifiedAD, AdapterRewardLoadRequest request) {
        // The ad count comes from the request's common part, so the SDK may return several items
        // even though the listener keeps only one.
        nativeUnifiedAD.loadData(request.getCommon().getAdCount());
    }

    @Override
    public void load(Context context, AdapterRewardLoadRequest request,
                     AdapterLoadCallback<AdapterRewardSession> callback) {
        // When init has not succeeded, the method fails with code 9999 before any SDK object is
        // created.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "gdt sdk not init");
            return;
        }

        if (request.isSelfRendered()) {
            loadSelfRendered(context, request, callback);
        } else {
            loadHosted(context, request, callback);
        }
    }

    private void loadSelfRendered(Context context, AdapterRewardLoadRequest request,
                                  AdapterLoadCallback<AdapterRewardSession> callback) {
        // GDT 自渲染广告用 NativeUnifiedAD 加载，由 TapGDTNativeFullscreenSession 包成 session
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context,
                request.getCommon().getPlacementId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null list, an empty list or a null first element all count as empty. Any items
                // after the first are ignored.
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    callback.onFailure(9999, "广告拉取为空");
                    return;
                }
                callback.onSuccess(Collections.<AdapterRewardSession>singletonList(
                        new TapGDTNativeFullscreenSession(list.get(0))));
            }

            @Override
            public void onNoAD(AdError adError) {
                // A null AdError is reported as code -1 with an empty message, and the same
                // mapping is used in onError.
                callback.onFailure(
                        adError == null ? -1 : adError.getErrorCode(),
                        adError == null ? "" : adError.getErrorMsg());
            }
        });
        // The callback goes along with the runnable and adapter, so GDTLoadInvocation.run can
        // report through it.
        GDTLoadInvocation.run(callback,
                new DispatchRunnable5(19, nativeUnifiedAD, request),
                new TapAdCallbackAdapter(nativeUnifiedAD, 4));
    }

    private void loadHosted(Context context, AdapterRewardLoadRequest request,
                            AdapterLoadCallback<AdapterRewardSession> callback) {
        // session 在 onADLoad 时才创建，成功回调只交付一次；之前的事件落到 NONE sink
        AtomicReference<RewardVideoAD> rewardVideoRef = new AtomicReference<>();
        AtomicReference<TapGDTRewardSession> sessionRef = new AtomicReference<>();
        RewardVideoADListener innerListener = new RewardVideoADListener() {
            // sessionRef is read on every event, so the session stored by onADLoad takes effect
            // for all callbacks that come after it.
            private AdapterAdEventSink sink() {
                TapGDTRewardSession session = sessionRef.get();
                return session == null ? AdapterAdEventSink.NONE : session.eventSink();
            }

            @Override
            public void onADLoad() {
                // rewardVideoRef is set right after the constructor returns. It can be null here
                // only if the SDK calls onADLoad before that.
                final RewardVideoAD rva = rewardVideoRef.get();
                if (rva == null) {
                    callback.onFailure(-1, "GDT 激励视频广告对象为空");
                    return;
                }
                final TapGDTRewardSession created = new TapGDTRewardSession(rva);
                // If onADLoad fires again, the new session loses the compareAndSet and is
                // discarded, and the first session keeps receiving events.
                if (sessionRef.compareAndSet(null, created)) {
                    callback.onSuccess(Collections.<AdapterRewardSession>singletonList(created));
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADExpose() {
                // Show is reported from onADExpose. onADShow is left empty.
                sink().onShow(null);
            }

            @Override
            public void onReward(Map<String, Object> data) {
                TapGDTRewardedAdLoader.forwardRewardCallback(sink(), request, data);
            }

            @Override
            public void onADClick() {
                sink().onClick(null);
            }

            @Override
            public void onVideoComplete() {
                // A fixed 0L is passed, because this callback supplies no value.
                sink().onVideoComplete(0L);
            }

            @Override
            public void onADClose() {
                sink().onClose();
            }

            @Override
            public void onError(AdError adError) {
                // 尚无 session 时作为加载失败回调；已有 session 时上报渲染失败
                TapGDTRewardSession session = sessionRef.get();
                // The code and message are computed once and shared by both the failure path and
                // the render-failure path.
                final int code = adError == null ? -1 : adError.getErrorCode();
                final String msg = adError == null ? "" : adError.getErrorMsg();
                if (session == null) {
                    callback.onFailure(code, msg);
                } else {
                    session.eventSink().onRenderFailure(null, code, msg);
                }
            }
        };
        RewardVideoAD rewardVideoAD = new RewardVideoAD(context,
                request.getCommon().getPlacementId(), innerListener);
        // This must happen before the load starts, so that onADLoad can build the session from the
        // same RewardVideoAD.
        rewardVideoRef.set(rewardVideoAD);
        // The custom data and user id come from the request and are attached before loading, so
        // they travel with the server-side reward verification.
        rewardVideoAD.setServerSideVerificationOptions(
                new ServerSideVerificationOptions.Builder()
                        .setCustomData(request.getRewardExtra())
                        .setUserId(request.getUserId())
                        .build());
        // The hosted path passes the RewardVideoAD itself into both the runnable and the adapter.
        GDTLoadInvocation.run(callback,
                new DispatchRunnable3(rewardVideoAD, 17),
                new TapAdCallbackAdapter(rewardVideoAD, 6));
    }

    /**
     * 处理 GDT 激励视频 onReward：先把回调摘要（时间、条目数、不超过 256 字符的 transId）交给
     * {@link AdapterAdEventSink#onRewardVerificationObserved}，再以 request 的奖励数量和名称调用
     * {@link AdapterAdEventSink#onRewardVerify}。
     */
    public static void forwardRewardCallback(AdapterAdEventSink sink, AdapterRewardLoadRequest request,
                                             Map<String, Object> rewardInfo) {
        // The onRewardVerify call sits outside this try, so it still runs if the summary throws.
        // It reports true with the request's amount and name whatever rewardInfo contains.
        try {
            Map<String, Object> safe = new HashMap<>();
            safe.put("callback_source", "onReward");
            // This is the local time at which the callback arrived, not a time supplied by the
            // SDK.
            safe.put("provider_callback_time_ms", System.currentTimeMillis());
            safe.put("reward_notification_received", Boolean.TRUE);
            safe.put("metadata_present", rewardInfo != null);
            // A null rewardInfo gives metadata_present=false and a count of 0, not an exception.
            safe.put("metadata_entry_count", rewardInfo == null ? 0 : rewardInfo.size());
            Object transId = rewardInfo == null ? null : rewardInfo.get("transId");
            // Only a String transId of 256 characters or fewer is kept. For example, a
            // 300-character id or a numeric transId is left out of the summary.
            if (transId instanceof String && ((String) transId).length() <= 256) {
                safe.put("provider_transaction_id", transId);
            }
            sink.onRewardVerificationObserved(safe);
        } catch (Throwable ignored) {
            // 观察事件失败不影响发奖，吞掉即可
        }
        // 奖励数量与名称取自 request
        sink.onRewardVerify(true, request.getRewardAmount(), request.getRewardName(),
                0, "");
    }
}
