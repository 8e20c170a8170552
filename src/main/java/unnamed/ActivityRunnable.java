/*
 * Runs one of two fixed actions on an SDLActivity, picked by actionType: 0 calls
 * superOnBackPressed, and any other value applies a fixed system UI visibility flag value to the
 * window's decor view.
 */
package unnamed;

import org.libsdl.urhox.SDLActivity;

public final class ActivityRunnable implements Runnable {
  public final int actionType;
  public final SDLActivity activity;

  public ActivityRunnable(SDLActivity activity, int actionType) {
    this.actionType = actionType;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.actionType) {
      case 0:
        activity.superOnBackPressed();
        return;
      default:
        activity.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
  }
}
