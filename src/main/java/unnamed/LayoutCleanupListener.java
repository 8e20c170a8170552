/*
 * Undoes a layout listener when its view leaves the window. It clears host.watcher if that still
 * points at this listener's layout, and removes that layout from the view's tree observer.
 */
package unnamed;

import android.view.View;

public final class LayoutCleanupListener implements View.OnAttachStateChangeListener {
    public final LayoutState host;
    public final OneClickAuthLayout listener;

    public LayoutCleanupListener(LayoutState host, OneClickAuthLayout listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {

    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        if ((OneClickAuthLayout) host.watcher == listener) {
            host.watcher = null;
        }
        // Calling removeOnGlobalLayoutListener on a dead ViewTreeObserver throws
        // IllegalStateException.
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
