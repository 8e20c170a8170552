/*
 * Runnable that keeps reposting itself on the view's animation frames while the behavior's drag
 * helper is still settling. Once settling stops, or when there is no helper, it applies the stored
 * state to the behavior.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.WeakHashMap;

public final class BottomSheetSettleTask implements Runnable {

    public final View view;

    public boolean posted;

    public final BottomSheetBehavior behavior;

    public int state;

    public BottomSheetSettleTask(BottomSheetBehavior behavior, View view, int state) {
        this.behavior = behavior;
        this.view = view;
        this.state = state;
    }

    @Override
    public final void run() {
        BottomSheetBehavior behavior = this.behavior;
        DragHelper animator = behavior.z;
        if (animator != null && animator.continueSettling()) {
            WeakHashMap map = ViewHelper.viewMap;
            // Each repost waits for the next animation frame, so settling advances one frame at a
            // time.
            this.view.postOnAnimation(this);
        } else {
            behavior.l(state);
        }
        // posted is cleared after every run, including a run that has just reposted itself.
        posted = false;
    }
}
