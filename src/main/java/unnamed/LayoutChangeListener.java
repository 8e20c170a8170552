/*
 * Refreshes mini-app visibility when a view's bounds change, either through the static updateAll
 * or by scheduling an update on its own target.
 */
package unnamed;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MiniAppVisibilityComponent target;
    public final boolean pendingReset;

    public LayoutChangeListener(MiniAppVisibilityComponent miniAppVisibilityComponent, boolean pendingReset2) {
        this.target = miniAppVisibilityComponent;
        this.pendingReset = pendingReset2;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A layout pass that leaves all four edges in place is ignored, so only real moves or
        // resizes trigger work.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            if (this.pendingReset) {
                MiniAppVisibilityComponent.updateAll();
            } else {
                this.target.scheduleUpdate();
            }
        }
    }
}
