package unnamed;

import com.tapsdk.tapad.internal.runtime.view.TapAdLottieView;

/**
 * A Lottie view's JSON step: kind 0 parses cached JSON for the view (first the JSON, then the
 * url), kind 1 evicts a cached JSON that failed to parse (first the url, then the JSON).
 */
public final class JsonTask implements Runnable {
    public final TapAdLottieView view;
    public final String first;
    public final String second;
    public final long generation;
    public final int kind;

    public JsonTask(TapAdLottieView view, String first, String second, long generation, int kind) {
        this.view = view;
        this.first = first;
        this.second = second;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            TapAdLottieView.dispatchLoad(view, first, second, generation);
        } else {
            view.evictUrl(first, second, generation);
        }
    }
}
