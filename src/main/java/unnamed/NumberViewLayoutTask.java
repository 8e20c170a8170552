/*
 * Once the given view is attached, this finds the nearest ancestor-or-self that contains
 * authsdk_number_view and installs a OneClickAuthLayout over it. The layout object gets the
 * offsets, size, ZoomState, background and callback captured here. It is stored in the shared
 * LayoutState and receives LayoutState.value through applyTheme. It is then registered for global
 * layout passes, and a LayoutCleanupListener is registered for attach-state changes.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.auth.R;

public final class NumberViewLayoutTask implements Runnable {
    public final View view;
    public final int offsetX;
    public final int offsetY;
    public final int width;
    public final int height;
    public final ZoomState layoutParams;
    public final GradientDrawable background;
    public final AuthResultCallback viewHolder;
    public final LayoutState layoutState;

    public NumberViewLayoutTask(View view, int offsetX, int offsetY, int width, int height, ZoomState layoutParams, GradientDrawable background, AuthResultCallback viewHolder, LayoutState layoutState) {
        this.view = view;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.layoutParams = layoutParams;
        this.background = background;
        this.viewHolder = viewHolder;
        this.layoutState = layoutState;
    }

    @Override
    public final void run() {
        View view = this.view;
        if (!view.isAttachedToWindow()) {
            return;
        }
        View container = view;
        // The walk starts at the view itself. findViewById searches a view and its descendants, so
        // the first match is the closest container holding the number view. A non-View parent
        // reached without a match ends the task with no effect.
        while (container.findViewById(R.id.authsdk_number_view) == null) {
            if (!(container.getParent() instanceof View)) {
                return;
            }
            container = (View) container.getParent();
        }
        // The container must sit inside a ViewGroup, because that parent is passed to
        // disableForceDark below.
        if (!(container.getParent() instanceof ViewGroup)) {
            return;
        }
        // Only on API 29 (Q) and up is CanvasCompat.disableForceDark applied, in this order: root
        // view, container's parent, container, view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            View rootView = container.getRootView();
            if (rootView != null) {
                CanvasCompat.disableForceDark(rootView);
            }
            CanvasCompat.disableForceDark((View) container.getParent());
            CanvasCompat.disableForceDark(container);
            CanvasCompat.disableForceDark(view);
        }
        OneClickAuthLayout layoutWatcher = new OneClickAuthLayout(view, container, this.offsetX, this.offsetY, this.width, this.height, this.layoutParams, this.background, this.viewHolder);
        LayoutState layoutState = this.layoutState;
        // Storing the watcher in the shared LayoutState lets any holder of that state reach the
        // current watcher. applyTheme then pushes the state's current value into it.
        layoutState.watcher = layoutWatcher;
        layoutWatcher.applyTheme(layoutState.value);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutWatcher);
        view.addOnAttachStateChangeListener(new LayoutCleanupListener(layoutState, layoutWatcher));
        // One pass runs immediately, so the layout applies without waiting for the next global
        // layout event.
        layoutWatcher.onGlobalLayout();
    }
}
