/*
 * Binds one auto-refreshing banner to a caller's container. attachTo swaps the container's
 * children for an owned FrameLayout and submits the first fill through MediationAutoPoolShell with
 * an AdFillCallback. When that frame detaches from the window, release runs. currentAd is shared
 * with BannerListenerAdapter, which compares ads against it and clears it, and released stops
 * later fills and refreshes.
 */
package com.tapsdk.tapad.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.DispatchRunnable5;

/**
 * Auto-refresh controller for one banner container. At most one ad is bound to this
 * container at any time: [currentAd].
 * <p>
 * Lifecycle (release) is driven by the container's attach/detach: attaching starts the first
 * fill, detaching releases the live ad.
 */

public final class BannerAutoController implements View.OnAttachStateChangeListener {
    public final MediationAutoPoolShell pool;
    public final DirichletAdRequest adRequest;
    /**
     * The container is held weakly, so attachTo does nothing once it has been collected.
     */
    public final WeakReference<ViewGroup> containerRef;
    public final DirichletAdNative.BannerAutoAdListener listener;
    public final FrameLayout frame;

    public final AtomicBoolean released;
    /**
     * Volatile because it is read and cleared from ad callbacks as well as from release.
     */
    public volatile AdInstance currentAd;

    public final AdPlacement placement;

    public BannerAutoController(MediationAutoPoolShell pool, AdPlacement placement, DirichletAdRequest adRequest, Context context, ViewGroup container, DirichletAdNative.BannerAutoAdListener adListener) {
        this.pool = pool;
        this.released = new AtomicBoolean(false);
        this.placement = placement;
        this.adRequest = adRequest;
        this.containerRef = new WeakReference<>(container);
        this.listener = adListener;

        // The frame is created once and reused for the controller's whole life; ad views go inside
        // it rather than straight into the container.
        FrameLayout banFrame = new FrameLayout(context);
        this.frame = banFrame;
    }

    public final void reportState(AdState event) {
        MediationAutoPoolShell engine = this.pool;
        AdPlacement placement = this.placement;
        DirichletAdRequest request = this.adRequest;
        AtomicLong atomicLong = MediationAutoPoolShell.sequenceCounter;
        engine.report(placement, request, event);
    }

    // -- fill -----------------------------------------------------------------

    public final void requestAd() {
        // Once released, the controller never fills again, because nothing in this class resets
        // the flag.
        if (this.released.get()) {
            return;
        }
        AdFillCallback callBack = new AdFillCallback(this);
        // If the pool does not accept the task, the callback fails at once with code 200003 and
        // the message "无填充" ("no fill").
        if (!MediationAutoPoolShell.submit(new DispatchRunnable5(0, this, callBack))) {
            callBack.fail(200003, "无填充", 0L);
        }
    }

    // -- container binding & lifecycle --------------------------------------------------

    /**
     * Binds the ad view into the container and fires the first fill.
     */
    public final void attachTo() {
        ViewGroup parent = this.containerRef.get();
        if (parent == null) {
            return;
        }
        // Existing children are removed first, so the frame becomes the container's only view.
        parent.removeAllViews();
        parent.addView(this.frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.frame.addOnAttachStateChangeListener(this);
        this.requestAd();
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Detaching is final: onViewAttachedToWindow does nothing, so a later re-attach does not
        // restart fills.
        this.release();
    }

    public final void release() {
        // compareAndSet makes release run once. Later calls, including the detach fired by
        // removing the frame below, return at once.
        if (this.released.compareAndSet(false, true)) {
            this.frame.removeOnAttachStateChangeListener(this);
            AdInstance oldAd = this.currentAd;
            // currentAd is cleared before reporting, so callbacks that still hold the old ad no
            // longer match the controller.
            this.currentAd = null;
            if (oldAd != null) {
                MediationAutoPoolShell engine = this.pool;
                AdPlacement placement = this.placement;
                long adResId = oldAd.id;
                long sequence = oldAd.sequence;
                AtomicLong atomicLong = MediationAutoPoolShell.sequenceCounter;
                engine.report(placement, adResId, sequence, "release", false, null);
            }

            ViewParent viewParent = this.frame.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(this.frame);
            }
        }
    }
}
