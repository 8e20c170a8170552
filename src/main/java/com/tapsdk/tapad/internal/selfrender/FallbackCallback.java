package com.tapsdk.tapad.internal.selfrender;

import com.tapsdk.tapad.internal.SplashAdListener;

/**
 * The plain fallback splash of a self-rendered splash: its show is the ad's show, its end (skip or
 * time over) closes the ad and tears the renderer down.
 */
public final class FallbackCallback implements SplashAdListener {
    public final SplashSelfRenderer renderer;

    public FallbackCallback(SplashSelfRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onShow() {
        if (!renderer.destroyed.get() && !renderer.showReported) {
            renderer.showReported = true;
            renderer.splashAd.onShow(renderer.container);
        }
    }

    @Override
    public void onTick() {
    }

    @Override
    public void onFinish(boolean skipped) {
        if (renderer.destroyed.get()) {
            return;
        }
        if (skipped) {
            renderer.splashAd.onSkip();
        } else {
            renderer.timeOver = true;
            renderer.splashAd.onTimeOver();
        }
        renderer.splashAd.onClose();
        renderer.destroy();
    }
}
