/*
 * Page lifecycle listener that decides whether a debug tip banner is shown over a game page.
 * onCreate and onNewIntent read the "envType" extra of the launch bundle into env. When loading
 * ends, onLoadEnd passes true to the host only if env is "develop" or "debug" and the load
 * succeeded; otherwise it passes false. The banner view is created lazily from the host activity
 * on the first onLoadEnd. Every other lifecycle callback defers to the listener's default
 * implementations.
 */
package com.taptap.instantgame.capability.dependency.ui.developer;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;

import unnamed.DimensionExt;
import kotlin.Lazy;
import kotlin.jvm.internal.Lambda;
import kotlin.LazyThreadSafetyMode;
import unnamed.ContainerLog;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;

public final class DevelopUIAutoBind implements IPageListener {

    private final IGamePageHost page;

    /**
     * Lazy holder for the banner in LazyThreadSafetyMode.NONE, which takes no lock, so its first
     * read must not race across threads.
     */
    private final Lazy developViewDelegate;
    /**
     * Environment type from the launch bundle; null when there was no bundle or no envType extra.
     */
    private String env;

    private final MiniAppDebugView getDevelopView() {
        return (MiniAppDebugView) this.developViewDelegate.getValue();
    }

    public final String getEnv() {
        return this.env;
    }

    @Override
    public void onClickExit() {
        IPageListener.DefaultImpls.onClickExit(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // A null bundle resets env to null, which makes the next onLoadEnd pass false.
        this.env = bundle != null ? bundle.getString("envType") : null;
    }

    @Override
    public void onDestroy() {
        IPageListener.DefaultImpls.onDestroy(this);
    }

    @Override
    public void onFirstFrameRendered(IGamePageHost host) {
        IPageListener.DefaultImpls.onFirstFrameRendered(this, host);
    }

    @Override
    public void onLoadEnd(IGameLoadResult loadResult) {
        Intrinsics.checkNotNullParameter(loadResult, "loadResult");
        // Example: env "debug" with a successful load gives true; env "debug" with a failed load
        // gives false; a null env gives false whatever the load result.
        boolean need = (Intrinsics.areEqual(this.env, "develop") || Intrinsics.areEqual(this.env, "debug")) && loadResult.isLoadSuccess();
        ContainerLog.instance.d("DevelopUIAutoBind", "DevelopView need show is " + need);
        // getDevelopView() is evaluated before the call, so the view is created on the first
        // onLoadEnd even when need is false.
        this.page.handleDeveloperTipView(getDevelopView(), need);
    }

    @Override
    public void onLoadStart() {
        IPageListener.DefaultImpls.onLoadStart(this);
    }

    @Override
    public void onNewIntent(Bundle bundle) {
        // A new intent overwrites env, so the next onLoadEnd judges by the environment of the
        // newest launch.
        this.env = bundle != null ? bundle.getString("envType") : null;
    }

    @Override
    public void onPause() {
        IPageListener.DefaultImpls.onPause(this);
    }

    public final IGamePageHost getPage() {
        return this.page;
    }

    @Override
    public void onRestartGame() {
        IPageListener.DefaultImpls.onRestartGame(this);
    }

    @Override
    public void onResume() {
        IPageListener.DefaultImpls.onResume(this);
    }

    @Override
    public void onStart() {
        IPageListener.DefaultImpls.onStart(this);
    }

    @Override
    public void onStartGameFailed(int code, String message) {
        IPageListener.DefaultImpls.onStartGameFailed(this, code, message);
    }

    @Override
    public void onStartGameSuccess() {
        IPageListener.DefaultImpls.onStartGameSuccess(this);
    }

    @Override
    public void onStop() {
        IPageListener.DefaultImpls.onStop(this);
    }

    public final void setEnv(String env) {
        this.env = env;
    }

    public DevelopUIAutoBind(IGamePageHost page) {
        Intrinsics.checkNotNullParameter(page, "page");
        this.page = page;
        // Initializer for the lazy delegate; it reads getPage().getActivity() only when first
        // invoked, so the host's activity must be available by the time onLoadEnd runs.
        final class DevelopViewInitializer extends Lambda implements Function0 {
            DevelopViewInitializer() {
                super(0);
            }

            @Override
            public final MiniAppDebugView invoke() {
                MiniAppDebugView miniAppDebugView = new MiniAppDebugView(DevelopUIAutoBind.this.getPage().getActivity(), null, 2, null);
                // Width 130 goes through toPx.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) DimensionExt.getDp(Integer.valueOf(130)), FrameLayout.LayoutParams.WRAP_CONTENT);
                // Pins the view to the top center.
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                miniAppDebugView.setLayoutParams(layoutParams);
                return miniAppDebugView;
            }
        }
        this.developViewDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new DevelopViewInitializer());
    }
}
