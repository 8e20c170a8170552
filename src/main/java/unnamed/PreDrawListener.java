package unnamed;

import android.view.ViewTreeObserver;

/**
 * Before each frame, lets the glass tab bar check whether what lies below it changed (and retry
 * its avatar lookup). The frame always proceeds.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ContextBridge bar;

    public PreDrawListener(ContextBridge bar) {
        this.bar = bar;
    }

    @Override
    public boolean onPreDraw() {
        GlassTabBar.updateDirtyState(bar);
        return true;
    }
}
