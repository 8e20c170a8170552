/*
 * Reacts to a view's attach and detach according to kind. Kind 1 acts once on attach: it
 * unregisters itself from the target view and requests insets. Kind 0 and every other kind act on
 * detach: they remove the tracker's global layout listener from a live ViewTreeObserver and then
 * unregister themselves from the view. The target is a View for kind 1, a LayoutTracker2 for kind
 * 0 and a LayoutTracker otherwise.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.WeakHashMap;

public final class AttachListener implements View.OnAttachStateChangeListener {

    public final Object target;
    public final int kind;

    public AttachListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        switch (kind) {
            case 0:
                break;
            // Unregisters before requesting insets, so the request happens only on the first
            // attach.
            case 1:
                ((View) target).removeOnAttachStateChangeListener(this);
                // reading the registry makes sure its static state is initialized
                WeakHashMap<?, ?> map = ViewRegistry.viewMap;
                InsetsRequester.requestApplyInsets((View) target);
                break;
            default:
                return;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        switch (kind) {
            case 0: {
                LayoutTracker2 holder2 = (LayoutTracker2) target;
                ViewTreeObserver observer = holder2.observer;
                if (observer != null) {
                    // A ViewTreeObserver that is no longer alive throws when used, so it is
                    // replaced by the view's current observer and stored back on the holder.
                    if (!observer.isAlive()) {
                        observer = view.getViewTreeObserver();
                        holder2.observer = observer;
                    }
                    observer.removeGlobalOnLayoutListener(holder2.layoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                return;
            }
            case 1:
                break;
            default: {
                LayoutTracker holder = (LayoutTracker) target;
                ViewTreeObserver observer = holder.observer;
                if (observer != null) {
                    if (!observer.isAlive()) {
                        observer = view.getViewTreeObserver();
                        holder.observer = observer;
                    }
                    observer.removeGlobalOnLayoutListener(holder.layoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                break;
            }
        }
    }
}
