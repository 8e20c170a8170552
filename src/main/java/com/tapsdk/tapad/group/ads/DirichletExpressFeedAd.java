package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.internal.runtime.SurfaceKindResolver;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 信息流模板广告的门面。
 * <p>
 * 持有底层 {@link com.tapsdk.tapad.group.ads.ExpressFeedAdImpl}，
 * 暴露 {@link #render(FeedOption)} / {@link #render(Activity, FeedOption)} / {@link #destroy()} / {@link #isValid()} /
 * {@link #getDirichletExtraInfo()} / {@link #loss(long, String, String)} / {@link #win(long)} 以及
 * {@link ExpressRenderListener} 注册入口。
 */
public class DirichletExpressFeedAd {

    /**
     * 渲染与交互回调。
     */
    public interface ExpressRenderListener {
        /**
         * 渲染成功。
         *
         * @param view 渲染成功的广告 View
         */
        void onRenderSuccess(View view);

        /**
         * 渲染失败。
         *
         * @param view    广告 View（失败时可能为空）
         * @param feedAd  本次广告的 {@link DirichletExpressFeedAd} 门面实例
         * @param code    错误码
         * @param message 错误描述
         */
        void onRenderFail(View view, DirichletExpressFeedAd feedAd, int code, String message);

        /**
         * 广告曝光。
         *
         * @param view 渲染成功后的 View
         */
        void onAdShow(View view);

        /**
         * 广告被点击。
         *
         * @param view 渲染成功后的 View
         */
        void onAdClicked(View view);

        /**
         * 广告关闭。
         *
         * @param view 渲染成功后的 View
         */
        void onAdClosed(View view);
    }

    /**
     * 底层信息流模板广告实例。
     */
    private final ExpressFeedAdImpl ad;

    /**
     * 构造函数；同时把自身（弱引用）挂到 {@link ExpressFeedAdImpl#facade}。
     *
     * @param ad 底层 ExpressFeedAdImpl 实例
     */
    public DirichletExpressFeedAd(ExpressFeedAdImpl ad) {
        this.ad = ad;

        // Held weakly, so the impl does not keep this facade alive.
        ad.facade = new WeakReference<>(this);
    }

    // region method

    /**
     * 释放广告资源。
     */
    public void destroy() {
        ad.release();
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
     * 广告是否有效（底层状态有效且通过展示准入检查）。
     *
     * @return true 表示有效
     */
    public boolean isValid() {
        boolean valid = ad.hasValidState();
        return MediationShowAdmissionBridge.isReady(ad, 6, valid);
    }

    /**
     * 竞败上报，转交给底层广告实例。
     *
     * @param ecpm       出价
     * @param lossReason 竞败原因
     * @param winBidder  胜出方
     */
    public void loss(long ecpm, String lossReason, String winBidder) {
        ad.reportLoss(ecpm, lossReason, winBidder);
    }

    /**
     * 竞胜上报，转交给底层广告实例。
     *
     * @param ecpm 出价
     */
    public void win(long ecpm) {
        ad.reportWin(ecpm);
    }

    /**
     * 注册渲染回调。
     *
     * @param listener 业务层实现的 {@link ExpressRenderListener}
     */
    public void setExpressRenderListener(ExpressRenderListener listener) {
        ad.renderListener = listener;
    }

    /**
     * 渲染广告 View。
     * <p>
     * 渲染结果通过 {@link ExpressRenderListener} 回调。
     */
    public void render(FeedOption feedOption) {
        boolean valid = ad.hasValidState();
        // Unlike the Activity overload, this path does not check for destroyed or Activity state.
        // It relies only on the admission result.
        int blocked = MediationShowAdmissionBridge.claimSlot(ad, 6, SurfaceKindResolver.resolve(valid, false), valid);
        MediationShowAdmissionBridge.reportShowRejection(ad, null, "provider_render", blocked);
        if (blocked != 1) {
            // The rejection result itself is sent as the render failure code.
            ad.postRenderFail(this, blocked);
            return;
        }
        ((AdapterExpressFeedSession) ad.session).render(ExpressFeedAdImpl.buildRenderOptions(feedOption));
    }

    /**
     * 渲染广告 View（使用调用方传入的 Activity）。
     * <p>
     * 广告已销毁或 Activity 不可用时直接回调渲染失败。
     *
     * @param activity 当前展示广告的 Activity（可能为 null 或已 destroyed）
     */
    public void render(Activity activity, FeedOption feedOption) {
        // The destroyed check runs first, so a destroyed ad reports -9355 even if the activity is
        // also null.
        if (ad.destroyed.get()) {
            MediationShowAdmissionBridge.reportShowRejection(ad, null, "provider_render", -9355);
            ad.postRenderFail(this, -9355);
            return;
        }
        // A null or destroyed Activity is rejected as -9356 before any admission slot is claimed.
        if (activity == null || activity.isDestroyed()) {
            MediationShowAdmissionBridge.reportShowRejection(ad, null, "provider_render", -9356);
            ad.postRenderFail(this, -9356);
            return;
        }
        boolean valid = ad.hasValidState();
        int blocked = MediationShowAdmissionBridge.claimSlot(ad, 6, SurfaceKindResolver.resolve(valid, false), valid);
        MediationShowAdmissionBridge.reportShowRejection(ad, null, "provider_render", blocked);
        if (blocked != 1) {
            ad.postRenderFail(this, blocked);
            return;
        }
        ((AdapterExpressFeedSession) ad.session).render(activity, ExpressFeedAdImpl.buildRenderOptions(feedOption));
    }

    // endregion
}
