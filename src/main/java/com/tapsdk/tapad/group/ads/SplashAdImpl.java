package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdEventRunnable;
import unnamed.CallbackDispatcher3;

/**
 * 开屏广告实现，负责展示与回调分发。
 */
public class SplashAdImpl extends AdSessionBase {
    public volatile DirichletSplashAd.AdInteractionListener adListener;
    public final AtomicBoolean showCalled = new AtomicBoolean(false);
    public final AtomicBoolean clickCalled = new AtomicBoolean(false);
    public final AtomicBoolean closeCalled = new AtomicBoolean(false);
    public boolean renderFailed;
    public boolean presented;

    public SplashAdImpl(AdapterSplashSession splashSession) {
        super(splashSession);
    }

    public void showInGroup(ViewGroup container) {
        // For auto-splash listeners, onRenderFailure already posts an error dispatch when nothing
        // has been presented. For that reason the show error goes only to other listeners.
        if (!(session instanceof AdapterHostedSplashSession)) {
            onRenderFailure(null, -1, "Splash session has no presentation capability");
            if (!(adListener instanceof DirichletAdNative.SplashAutoAdListener)) {
                notifyShowError(-1, "Splash session has no presentation capability");
            }
            return;
        }
        Activity activity = null;
        if (container != null) {
            Context context = container.getContext();
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                // Walks the ContextWrapper chain looking for an Activity. It stops when a base
                // context returns itself, so the loop always ends. The activity may stay null and
                // is reported as null.
                while (context instanceof ContextWrapper) {
                    Context base = ((ContextWrapper) context).getBaseContext();
                    if (base == context) {
                        break;
                    }
                    context = base;
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                        break;
                    }
                }
            }
        }
        NoticeReporter.reportActivityEvent(this, activity);
        ((AdapterHostedSplashSession) session).show(container);
    }

    /**
     * The listener must be a SplashAutoAdListener; any other type fails the cast.
     */
    public final void notifySplashError(int code, String detail) {
        ((DirichletAdNative.SplashAutoAdListener) adListener).onError(code, detail);
    }

    public final void notifyShowError(int code, String detail) {
        DirichletSplashAd.AdInteractionListener listener = adListener;
        if (listener != null) {
            MAIN_HANDLER.post(new CallbackDispatcher3(listener, code, detail, 7));
        }
    }

    public static void notifyAdShowError(DirichletSplashAd.AdInteractionListener listener, int code, String detail) {
        try {
            // Exceptions thrown by the host's callback are swallowed so they do not escape the
            // main-thread dispatch.
            listener.onAdShowError(code, detail);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        // The click callback fires at most once per instance, however many clicks arrive.
        if (clickCalled.compareAndSet(false, true)) {
            super.onClick(view);
            if (adListener != null) {
                DirichletSplashAd.AdInteractionListener listener = adListener;
                Objects.requireNonNull(listener);
                MAIN_HANDLER.post(new AdEventRunnable(listener, 1));
            }
        }
    }

    @Override
    public void onShow(View view) {
        if (showCalled.compareAndSet(false, true)) {
            // presented is set before the show is forwarded, so a later render failure is not
            // treated as a failure before showing.
            presented = true;
            super.onShow(view);
            if (adListener != null) {
                DirichletSplashAd.AdInteractionListener listener = adListener;
                Objects.requireNonNull(listener);
                MAIN_HANDLER.post(new AdEventRunnable(listener, 2));
            }
        }
    }

    /**
     * 关闭回调只分发一次；自动开屏在展示前渲染失败时不再回调关闭。
     */
    @Override
    public final void onClose() {
        if (closeCalled.compareAndSet(false, true)) {
            // Resources are released and the timeout cancelled before the close event is posted.
            releaseResources();
            cancelTimeout();
            if (adListener != null
                    && !(renderFailed && adListener instanceof DirichletAdNative.SplashAutoAdListener)) {
                DirichletSplashAd.AdInteractionListener listener = adListener;
                Objects.requireNonNull(listener);
                MAIN_HANDLER.post(new AdEventRunnable(listener, 0));
            }
        }
    }

    @Override
    public final void onTimeOver() {
        // closeCalled is shared with onClose, so only one of close or time-over delivers the close
        // event.
        if (closeCalled.compareAndSet(false, true)) {
            super.onTimeOver();
            if (adListener != null) {
                DirichletSplashAd.AdInteractionListener listener = adListener;
                Objects.requireNonNull(listener);
                MAIN_HANDLER.post(new AdEventRunnable(listener, 0));
            }
        }
    }

    @Override
    public void onRenderFailure(View view, int code, String detail) {
        // Counts as a render failure only if nothing has been shown yet. A failure after onShow
        // leaves renderFailed false.
        renderFailed = !presented;
        super.onRenderFailure(view, code, detail);
        if (renderFailed && adListener instanceof DirichletAdNative.SplashAutoAdListener) {
            MAIN_HANDLER.post(new CallbackDispatcher3(SplashAdImpl.this, code, detail, 6));
        }
    }
}
