/*
 * Listener shared by every animator in a ViewAnimatorSet. It turns their per-view start and end
 * callbacks into a single start and a single end for the whole group.
 */
package unnamed;

import android.view.View;

public final class ChainAnimatorListener extends ViewAnimatorListenerAdapter {

  public final ViewAnimatorSet group;
  public boolean started;
  public int finishedCount;

  public ChainAnimatorListener(ViewAnimatorSet group) {
    this.group = group;
    this.started = false;
    this.finishedCount = 0;
  }

  @Override
  public final void onAnimationEnd(View view) {
    // The group ends when the count of end callbacks reaches the number of animators; with three
    // animators, the third end fires the listener. The counters and the running flag then reset so
    // the set can play again.
    this.finishedCount = this.finishedCount + 1;
    ViewAnimatorSet group = this.group;
    if (finishedCount == group.animators.size()) {
      ViewAnimatorListener listener = group.listener;
      if (listener != null) {
        listener.onAnimationEnd(null);
      }

      this.finishedCount = 0;
      this.started = false;
      group.running = false;
    }
  }

  @Override
  public final void onAnimationStart(View view) {
    if (!this.started) {
      this.started = true;
      ViewAnimatorListener listener = this.group.listener;
      if (listener != null) {
        listener.onAnimationStart(null);
      }
    }
  }
}
