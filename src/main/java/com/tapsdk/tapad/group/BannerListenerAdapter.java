/*
 * Passes one banner ad's events back to its BannerAutoController. Every handler acts only while
 * its ad is still the controller's currentAd, so events from a replaced or released ad are
 * dropped. Show and close events are first reported to the pool with a ReportCallback. onShown and
 * onClosed apply the controller-side effects: forwarding to the app listener, scheduling a
 * refresh, or releasing.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;

import java.util.concurrent.atomic.AtomicLong;

public final class BannerListenerAdapter implements DirichletBannerAd.BannerInteractionListener {

    public final AdFillCallback owner;
    /**
     * The ad this adapter listens for, compared by identity against currentAd on every event.
     */
    public final AdInstance dismissAd;

    public BannerListenerAdapter(AdFillCallback ownerCallback, AdInstance dismissedAd) {
        this.owner = ownerCallback;
        this.dismissAd = dismissedAd;
    }

    // Applies a close only while the ad is still the one bound to the container.
    public final void onClosed(AdInstance ad) {
        if (owner.controller.currentAd == ad) {
            // currentAd is cleared before release, so release sees no bound ad and skips its
            // "release" report. A closed ad is reported as "close" only, and then the frame is
            // removed.
            owner.controller.currentAd = null;
            owner.controller.release();
            DirichletBannerAd.BannerInteractionListener listener = owner.controller.listener;
            if (listener != null) {
                listener.onAdClose();
            }
        }
    }

    // Applies a show only for the bound ad and schedules the next refresh.
    public final void onShown(AdInstance ad) {
        if (owner.controller.currentAd == ad) {
            DirichletBannerAd.BannerInteractionListener listener = owner.controller.listener;
            if (listener != null) {
                listener.onAdShow();
            }
            BannerAutoController controller = owner.controller;
            long delay = ad.refreshDelayMs;
            // A refresh is posted only while the controller is live and the delay is positive;
            // zero or a negative value turns refresh off. For example, a delay of 30000 posts a
            // RefreshTask on the pool's handler 30 seconds after the show.
            if (!controller.released.get() && delay > 0L) {
                controller.pool.handler.postDelayed(new RefreshTask(controller), delay);
            }
        }
    }

    @Override
    public final void onAdClick() {
        AdInstance current = owner.controller.currentAd;
        AdInstance refAd = this.dismissAd;
        // The identity check runs first; acceptClick can still drop the click, and then the app
        // listener is not called.
        if (current == refAd && MediationAutoPoolShell.acceptClick(owner.controller.pool, refAd)) {
            DirichletBannerAd.BannerInteractionListener listener = owner.controller.listener;
            if (listener != null) {
                listener.onAdClick();
            }
        }
    }

    @Override
    public final void onAdClose() {
        if (owner.controller.currentAd != dismissAd) {
            return;
        }
        BannerAutoController controller = owner.controller;
        MediationAutoPoolShell pool = controller.pool;
        AdPlacement placement = controller.placement;
        AdInstance refAd = this.dismissAd;
        ReportCallback callback = new ReportCallback(this, refAd, 0);
        AtomicLong atomicLong = MediationAutoPoolShell.sequenceCounter;
        // A close is reported as "close" with false; the ReportCallback is built with mode 0.
        pool.report(placement, refAd.id, refAd.sequence, "close", false, callback);
    }

    @Override
    public final void onAdShow() {
        if (owner.controller.currentAd != dismissAd) {
            return;
        }
        BannerAutoController controller = owner.controller;
        MediationAutoPoolShell pool = controller.pool;
        AdPlacement placement = controller.placement;
        AdInstance refAd = this.dismissAd;
        ReportCallback callback = new ReportCallback(this, refAd, 1);
        AtomicLong atomicLong = MediationAutoPoolShell.sequenceCounter;
        // A show is reported as "shown" with true; the ReportCallback is built with mode 1.
        pool.report(placement, refAd.id, refAd.sequence, "shown", true, callback);
    }

}
