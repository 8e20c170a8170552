/*
 * Forwards view-tree scroll changes to the animator, calling updatePosition(false, false) unless
 * its updatesSuspended flag is set.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

    public final SlideAnimator animator;

    public ScrollChangeListener(SlideAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onScrollChanged() {
        SlideAnimator animatorLike = this.animator;
        if (!animatorLike.updatesSuspended) {
            animatorLike.updatePosition(false, false);
        }
    }
}
