package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.runtime.SurfaceKindResolver;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Interstitial ad facade.
 */
public class DirichletInterstitialAd
{

    /**
     * 底层广告实例。
     */
    private final InterstitialAdImpl ad;

    // region constructor

    /**
     * 包装已构造好的底层实现，并把自身（弱引用）挂到底层实现上。
     *
     * @param ad 已初始化好配置的底层实现
     */
    public DirichletInterstitialAd(InterstitialAdImpl ad)
    {
        this.ad = ad;

        // Held weakly, so the impl does not keep this facade alive.
        ad.facade = new WeakReference<>(this);
    }

    // endregion

    // region method

    /**
     * 显示广告。
     * <p>
     * 通过展示准入检查后，优先走自渲染；否则交给平台 session 展示。
     *
     * @param activity 宿主 Activity
     */
    public void show(Activity activity) {
        InterstitialAdImpl runtimeAd = ad;
        boolean valid = runtimeAd.hasValidState();
        int blocked = MediationShowAdmissionBridge.claimSlot(runtimeAd, 2, SurfaceKindResolver.resolve(activity, false), valid);
        MediationShowAdmissionBridge.reportShowRejection(runtimeAd, null, "fullscreen", blocked);
        if (blocked != 1) {
            // Any result other than 1 is passed to the listener as the code, with detail
            // "show_rejected:<code>".
            runtimeAd.notifyRejected(blocked, "show_rejected:" + blocked);
            return;
        }

        // Facts 23 are reported only after admission passes.
        MediationRuntimeBridge.reportFacts(23, NoticeReporter.buildTrackingMap(runtimeAd, 0, "", activity, null));

            // Self-rendering takes priority over the adapter session. The holder is stored only
            // after show() returns.
            if (runtimeAd.selfRenderHost != null) {
                SelfRenderData sData = runtimeAd.selfRenderData;
                com.tapsdk.tapad.internal.selfrender.SelfRenderHost host =
                        new com.tapsdk.tapad.internal.selfrender.SelfRenderHost(activity, sData, runtimeAd);
                host.show();
                runtimeAd.selfRenderHolder = host;
                return;
            }

        if (runtimeAd.adapterSession != null) {
            NoticeReporter.reportActivityEvent(runtimeAd, activity);
            runtimeAd.adapterSession.show(activity);
            return;
        }

        // When there is neither a self-render host nor an adapter session, both a render failure
        // and a rejection with code -1 are delivered.
        runtimeAd.onRenderFailure(null, -1, "Interstitial session has no presentation capability");
        runtimeAd.notifyRejected(-1, "Interstitial session has no presentation capability");
    }

    /**
     * 当前实例是否处于有效状态（底层状态有效且通过展示准入检查）。
     *
     * @return true 表示有效可展示
     */
    public boolean isValid() {
        boolean valid = ad.hasValidState();
        return MediationShowAdmissionBridge.isReady(ad, 2, valid);
    }

    /**
     * 释放广告资源。
     */
    public void destroy() {
        ad.release();
    }

    /**
     * 竞价失败时由业务侧调用，上报竞败信息。
     *
     * @param ecpm       出价
     * @param lossReason 竞败原因
     * @param winBidder  胜出方
     */
    public void loss(long ecpm, String lossReason, String winBidder)
    {
        ad.reportLoss(ecpm, lossReason, winBidder);
    }

    /**
     * 竞价胜出时由业务侧调用，上报竞胜结果。
     *
     * @param ecpm 出价
     */
    public void win(long ecpm)
    {
        ad.reportWin(ecpm);
    }

    /**
     * 获取 Dirichlet 额外信息。
     *
     * @return 额外信息 Map
     */
    public Map<String, Object> getDirichletExtraInfo() {
        return ad.buildExtraInfo();
    }

    /**
     * 设置展示交互监听
     * @param listener 业务层回调
     */
    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        ad.interactionListener = listener;
    }

    public interface InterstitialAdInteractionListener {
        /**
         * 广告展示
         */
        void onAdShow();

        /**
         * 广告被点击
         */
        void onAdClick();

        /**
         * 广告关闭
         */
        void onAdClose();

        /**
         * 广告展示失败
         */
        default void onAdShowError(int code, String detail) {
        }
    }

    // endregion
}
