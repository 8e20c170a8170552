/*
 * Passes an int result from the ad runtime to the splash renderer, to one of two handlers chosen
 * by kind.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.ResultCallback;
import com.tapsdk.tapad.internal.selfrender.SplashSelfRenderer;

/** The self-rendered splash's core call results: kind 0 its presentation, 1 a provider event. */
public final class CallResultHandler implements ResultCallback {
    public final SplashSelfRenderer renderer;
    public final int kind;

    public CallResultHandler(SplashSelfRenderer renderer, int kind) {
        this.renderer = renderer;
        this.kind = kind;
    }

    @Override
    public void onResult(int result) {
        // Any kind but 0, not only 1, reaches onEventResult.
        if (kind == 0) {
            renderer.onPresentResult(result);
        } else {
            renderer.onEventResult(result);
        }
    }
}
