/*
 * Callable that loads a Lottie asset by name for a LottieAnimationView through
 * StreamDecoder.loadAssetSync and returns whatever that call produces.
 */
package unnamed;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class LottieAssetLoader implements Callable {
    public final LottieAnimationView animationView;
    public final String assetName;

    public LottieAssetLoader(LottieAnimationView lottieAnimationView, String assetName) {
        this.animationView = lottieAnimationView;
        this.assetName = assetName;
    }

    @Override
    public final Object call() {
        Object result;
        String name = this.assetName;
        LottieAnimationView lottieAnimationView = this.animationView;
        // When the view's n flag is set, the load gets a cache key formed as "asset_" plus the
        // name, so "intro.json" uses "asset_intro.json"; otherwise the key is null.
        if (lottieAnimationView.n) {
            Context context = lottieAnimationView.getContext();
            HashMap hashMap = StreamDecoder.taskCache;
            result = StreamDecoder.loadAssetSync(context, name, "asset_" + name);
        } else {
            result = StreamDecoder.loadAssetSync(lottieAnimationView.getContext(), name, null);
        }
        return result;
    }
}
