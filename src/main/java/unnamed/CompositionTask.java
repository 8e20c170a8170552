/*
 * Packages the result of one animation parse as a Runnable that can be posted to another thread;
 * it keeps no state of its own beyond what the constructor captured.
 */
package unnamed;

import com.airbnb.lottie.LottieComposition;
import com.tapsdk.tapad.internal.runtime.view.TapAdLottieView;

/** A parsed animation goes to its Lottie view on the main thread. */
public final class CompositionTask implements Runnable {
    public final TapAdLottieView view;
    public final String url;
    public final long generation;
    public final LottieComposition composition;
    public final long parseMs;

    public CompositionTask(TapAdLottieView view, String url, long generation, LottieComposition composition, long parseMs) {
        this.view = view;
        this.url = url;
        this.generation = generation;
        this.composition = composition;
        this.parseMs = parseMs;
    }

    @Override
    public void run() {
        // Every captured value goes to the view in one call, in constructor order, with the parse
        // time last.
        view.onCompositionReady(url, generation, composition, parseMs);
    }
}
