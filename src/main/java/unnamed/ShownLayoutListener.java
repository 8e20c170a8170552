package unnamed;

import android.view.ViewTreeObserver;

/**
 * A layout pass in the observer's window: something may have moved in or out of view. As with the
 * component's other listeners, an item (inert) has every observer update, an observer only itself.
 */
public final class ShownLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MiniAppVisibilityComponent target;
    public final boolean inert;

    public ShownLayoutListener(MiniAppVisibilityComponent target, boolean inert) {
        this.target = target;
        this.inert = inert;
    }

    @Override
    public void onGlobalLayout() {
        if (inert) {
            MiniAppVisibilityComponent.updateAll();
        } else {
            target.scheduleUpdate();
        }
    }
}
