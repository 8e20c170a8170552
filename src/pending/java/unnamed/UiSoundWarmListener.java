package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.taptap.lite.MainActivity;

/**
 * Marks, at the activity's first draw, that the UI sounds may be warmed (the warm-up itself waits
 * for the page's first screen), then takes itself off the observer: a draw listener may not remove
 * itself while the draw runs, so the removal is posted.
 */
public final class UiSoundWarmListener implements ViewTreeObserver.OnDrawListener {
    public final MainActivity activity;
    public final View decorView;

    public UiSoundWarmListener(MainActivity activity, View decorView) {
        this.activity = activity;
        this.decorView = decorView;
    }

    @Override
    public void onDraw() {
        if (MainActivity.isUiSoundWarmRequested(activity)) {
            return;
        }
        MainActivity.markUiSoundWarmRequested(activity);
        decorView.post(() -> {
            ViewTreeObserver observer = decorView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnDrawListener(this);
            }
        });
    }
}
