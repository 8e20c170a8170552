/*
 * On the first draw, marks the activity's UI-sound warm-up as requested, tells the startup perf
 * tracker that drawing happened, and posts a MultiTask to the root view.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.taptap.lite.MainActivity;

public final class MainActivityDrawListener implements ViewTreeObserver.OnDrawListener {
  public final MainActivity activity;
  public final View rootView;

  public MainActivityDrawListener(MainActivity activity, View rootView) {
    this.activity = activity;
    this.rootView = rootView;
  }

  @Override
  public final void onDraw() {
    MainActivity host = activity;
    // Later draws stop here, because the flag stays set on the activity.
    if (MainActivity.isUiSoundWarmRequested(host)) {
      return;
    }
    MainActivity.markUiSoundWarmRequested(host);
    if (MainActivity.getStartupPerf(host) != null) {
      MainActivity.getStartupPerf(host).markDrawn();
    }
    View root = rootView;
    root.post(new MultiTask(9, this, root));
  }
}
