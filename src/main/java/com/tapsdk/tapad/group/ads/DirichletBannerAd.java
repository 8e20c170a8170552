package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;
import com.tapsdk.tapad.group.views.DirichletAdView;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.runtime.SurfaceKindResolver;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Banner（横幅）广告的门面。
 * <p>
 * 主要行为：
 * <ul>
 *   <li>{@link #getBannerView()} 通常返回一个 {@link DirichletAdView}，内部持有真正的平台 View。</li>
 *   <li>{@link #loss(long, String, String)} / {@link #win(long)} 转交给底层广告实例上报竞价结果。</li>
 *   <li>{@link #getDirichletExtraInfo()} 暴露底层广告实例的额外信息。</li>
 * </ul>
 */
public class DirichletBannerAd {

    /**
     * 底层广告实例。
     */
    private final BannerAdImpl ad;

    /**
     * 构造函数；同时把自身（弱引用）挂到 {@link BannerAdImpl#facade} 上。
     *
     * @param ad 底层 BannerAdImpl 实例
     */
    public DirichletBannerAd(BannerAdImpl ad){
        this.ad = ad;

        // Held weakly, so the impl does not keep this facade alive.
        ad.facade = new WeakReference<>(this);
    }

    // region method

    /**
     * 释放广告资源。
     */
    public void destroy(){
        ad.release();
    }

    /**
     * 返回装载广告内容的容器 View。
     * <p>
     * 平台 View 为空或展示被准入检查拦截时返回 null；平台 View 没有 Context 时直接返回平台 View。
     *
     * @return 业务层容器 View；可能为 null
     */
    public View getBannerView() {
        BannerAdImpl runtimeAd = ad;
        View sourceView = ((AdapterBannerSession) runtimeAd.session).getView();
        // The view event and facts 22 are reported before the null check, so a missing view is
        // reported too.
        NoticeReporter.reportViewEvent(runtimeAd, sourceView);
        MediationRuntimeBridge.reportFacts(22, NoticeReporter.buildTrackingMap(runtimeAd, 0, "", null, sourceView));
        if (sourceView == null) {
            runtimeAd.onRenderFailure(null, -1, "banner view 为空");
            return null;
        }
        boolean valid = runtimeAd.hasValidState();
        // Every admission result is passed to reportShowRejection, but only a result of 1 lets the
        // view be returned.
        int blocked = MediationShowAdmissionBridge.claimSlot(runtimeAd, 4, SurfaceKindResolver.resolve(true, false), valid);
        MediationShowAdmissionBridge.reportShowRejection(runtimeAd, sourceView, "inline", blocked);
        if (blocked != 1) {
            return null;
        }
        Context context = sourceView.getContext();
        if (context == null) {
            return sourceView;
        }
        // The wrapper is created once and then reused. Later calls return it without attaching the
        // view again.
        if (runtimeAd.bannerView == null) {
            runtimeAd.bannerView = new DirichletAdView(context);

            if (runtimeAd.getNetworkType() != AdNetworkType.AD_IQY) {
                runtimeAd.bannerView.attach(sourceView, "banner", runtimeAd.getNetworkType());
            } else {
                // AD_IQY 不走 attach，直接把平台 View 加入容器；未给出宽度时取屏幕宽度。
                AdSlotConfig widthSlot = runtimeAd.sizeRef.get();
                // sizeRef is read separately for width and height. A missing slot leaves -1, which
                // FrameLayout treats as MATCH_PARENT.
                int width = widthSlot == null ? -1 : widthSlot.width;
                AdSlotConfig heightSlot = runtimeAd.sizeRef.get();
                int height = heightSlot == null ? -1 : heightSlot.height;
                // Only width falls back to the screen width. A height of -1 stays MATCH_PARENT.
                if (width < 0) {
                    width = AdapterViewSupport.screenWidthPx(context);
                }

                DirichletAdView wrapper = runtimeAd.bannerView;
                AdNetworkType type = runtimeAd.getNetworkType();
                synchronized (wrapper) {
                    if (!wrapper.initialized) {
                        // Throws instead of adding the view to a wrapper that is not initialized.
                        throw new IllegalStateException("DirichletAdView not initialized");
                    }
                    wrapper.networkType = type;
                    wrapper.removeAllViews();
                    wrapper.contentView = sourceView;
                    wrapper.adType = "banner";
                    // The platform view's own layout params are kept only when they are already
                    // FrameLayout params. Otherwise the width and height computed above are used.
                    wrapper.addView(sourceView, (sourceView.getLayoutParams() instanceof FrameLayout.LayoutParams)
                            ? (FrameLayout.LayoutParams) sourceView.getLayoutParams()
                            : new FrameLayout.LayoutParams(width, height));
                }
            }
        }
        return runtimeAd.bannerView;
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
        return MediationShowAdmissionBridge.isReady(ad, 4, valid);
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
     * 设置业务层交互监听。
     *
     * @param listener 业务层回调
     */
    public void setBannerInteractionListener(BannerInteractionListener listener) {
        ad.interactionListener = listener;
    }

    public void show(Activity activity, int widthDp, int heightDp){
        BannerAdImpl runtimeAd = ad;
        boolean valid = runtimeAd.hasValidState();
        int blocked = MediationShowAdmissionBridge.claimSlot(runtimeAd, 4, SurfaceKindResolver.resolve(activity, false), valid);
        MediationShowAdmissionBridge.reportShowRejection(runtimeAd, null, "fullscreen", blocked);
        if (blocked != 1) {
            return;
        }

        MediationRuntimeBridge.reportFacts(23, NoticeReporter.buildTrackingMap(runtimeAd, 0, "", activity, null));
        NoticeReporter.reportActivityEvent(runtimeAd, activity);

        // A false return from the session counts as a render failure. No view is returned on this
        // path.
        if (!((AdapterBannerSession) runtimeAd.session).show(activity, widthDp, heightDp)) {
            runtimeAd.onRenderFailure(null, -1, "banner view 为空");
        }
    }

    // endregion

    /**
     * Banner 交互回调。
     */
    public interface BannerInteractionListener{
        /**
         * 广告曝光。
         */
        void onAdShow();

        /**
         * 广告被点击。
         */
        void onAdClick();

        /**
         * 广告关闭。
         */
        void onAdClose();
    }

}
