/*
 * Routes Drawable.Callback requests according to a fixed mode. Mode 0 redirects a child's
 * invalidate and scheduling requests to the wrapping CallbackDrawable's own self methods. Mode 1
 * forwards scheduling to whatever Drawable.Callback is stored in delegate.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableCallbackDelegate implements Drawable.Callback {
    public final int mode;
    public Object delegate;

    /**
     * Mode 1 starts with a null delegate, which callers can set later through the public field.
     * Until it is set, scheduling requests are dropped.
     */
    public DrawableCallbackDelegate() {
        mode = 1;
    }

    private final void ignoreDrawable(Drawable drawable) {
    }

    public DrawableCallbackDelegate(CallbackDrawable callbackDrawable) {
        mode = 0;
        delegate = callbackDrawable;
    }

    public final void invalidateDrawable(Drawable drawable) {
        switch (mode) {
            case 0:
                ((CallbackDrawable) delegate).invalidateSelf();
                return;
            // Mode 1 ignores invalidation entirely; only schedule and unschedule reach the
            // delegate.
            default:
                return;
        }
    }

    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        switch (mode) {
            case 0:
                ((CallbackDrawable) delegate).scheduleSelf(runnable, when);
                return;
            default:
                // In mode 1 the delegate must be a Drawable.Callback, or this cast throws
                // ClassCastException.
                Drawable.Callback callback = (Drawable.Callback) delegate;
                if (callback != null) {
                    callback.scheduleDrawable(drawable, runnable, when);
                    return;
                }
                return;
        }
    }

    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        switch (mode) {
            case 0:
                ((CallbackDrawable) delegate).unscheduleSelf(runnable);
                return;
            default:
                Drawable.Callback callback = (Drawable.Callback) delegate;
                if (callback != null) {
                    callback.unscheduleDrawable(drawable, runnable);
                    return;
                }
                return;
        }
    }
}
