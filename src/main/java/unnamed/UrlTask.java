package unnamed;

import com.tapsdk.tapad.internal.runtime.view.TapAdLottieView;

import java.lang.ref.WeakReference;

/**
 * Loads a Lottie view's animation for one url and generation: kind 4 reads it for the view itself
 * (file, asset or download), kind 5 goes through the shared cache of the SDK's own animations
 * (the view held weakly).
 */
public final class UrlTask implements Runnable {
    public final Object view;
    public final String url;
    public final long generation;
    public final int kind;

    public UrlTask(Object view, String url, long generation, int kind) {
        this.view = view;
        this.url = url;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (kind == 5) {
            TapAdLottieView.applyCachedJson((WeakReference<TapAdLottieView>) view, url, generation);
        } else {
            ((TapAdLottieView) view).loadJsonSource(url, generation);
        }
    }
}
