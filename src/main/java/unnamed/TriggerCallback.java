package unnamed;

import com.tapsdk.tapad.internal.selfrender.SplashSelfRenderer;

/** A provider click trigger the self-rendered splash applies once its surface is ready. */
public final class TriggerCallback implements Runnable {
    public final SplashSelfRenderer renderer;
    public final int trigger;

    public TriggerCallback(SplashSelfRenderer renderer, int trigger) {
        this.renderer = renderer;
        this.trigger = trigger;
    }

    @Override
    public void run() {
        renderer.applyClickTrigger(trigger);
    }
}
