package unnamed;

import com.tapsdk.tapad.internal.SplashAdView;

/**
 * The plain splash view's timers: kind 0 is the countdown, which ticks once a second until the
 * splash finishes; kind 1 ends the splash.
 */
public final class SplashRunnable implements Runnable {
    public final SplashAdView view;
    public final int kind;

    public SplashRunnable(SplashAdView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            view.finish();
            return;
        }
        view.onCountdownTick();
        if (!view.finished.get()) {
            view.mainHandler.postDelayed(this, 1000L);
        }
    }
}
