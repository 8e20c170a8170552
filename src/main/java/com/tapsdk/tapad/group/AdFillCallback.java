package com.tapsdk.tapad.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;

/**
 * One fill of an auto banner container: binds the banner the pool loaded into the container's
 * frame as its current ad, or reports why there is none. A fill that lands after the controller
 * was released gives its ad back.
 */
public final class AdFillCallback {
    public final BannerAutoController controller;

    public AdFillCallback(BannerAutoController controller) {
        this.controller = controller;
    }

    public void onLoaded(DirichletBannerAd ad, long id, long sequence, long refreshDelayMs) {
        MediationAutoPoolShell pool = controller.pool;
        if (controller.released.get()) {
            pool.report(controller.placement, id, sequence, "release", false, null);
            return;
        }
        View view = ad.getBannerView();
        if (view == null) {
            pool.report(controller.placement, id, sequence, "release", false, null);
            fail(200003, "banner view 为空", 0L);
            return;
        }
        final AdInstance instance = new AdInstance(id, sequence, refreshDelayMs, ad);
        AdInstance old = controller.currentAd;
        controller.currentAd = instance;
        if (old != null) {
            pool.report(controller.placement, old.id, old.sequence, "release", false, null);
        }
        ad.setBannerInteractionListener(new BannerListenerAdapter(this, instance));
        FrameLayout frame = controller.frame;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.removeAllViews();
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Reports the failed fill; with a positive delay the container tries again after it. */
    public void fail(int code, String message, long retryDelayMs) {
        if (controller.released.get()) {
            return;
        }
        if (controller.listener != null) {
            controller.listener.onError(code, message);
        }
        if (retryDelayMs > 0L) {
            controller.pool.handler.postDelayed(controller::requestAd, retryDelayMs);
        }
    }
}
