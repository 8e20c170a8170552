/*
 * Constant state that delegates to another state and wraps each drawable it creates in a new
 * CallbackDrawable.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class WrappedDrawableState extends Drawable.ConstantState {
    public final Drawable.ConstantState delegate;

    public WrappedDrawableState(Drawable.ConstantState delegate) {

        this.delegate = delegate;
    }

    /**
     * Theme and configuration queries answer exactly as the delegate does.
     */
    @Override
    public final boolean canApplyTheme() {
        return this.delegate.canApplyTheme();
    }

    @Override
    public final int getChangingConfigurations() {
        return this.delegate.getChangingConfigurations();
    }

    @Override
    public final Drawable newDrawable() {
        // Each newDrawable variant builds a fresh wrapper, stores the delegate's new drawable in
        // its field a, and sets the wrapper's d as that drawable's callback, so invalidations from
        // the inner drawable reach d.
        CallbackDrawable drawable = new CallbackDrawable(null);
        drawable.a = this.delegate.newDrawable();
        drawable.a.setCallback(drawable.d);

        return drawable;
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        CallbackDrawable drawable = new CallbackDrawable(null);
        drawable.a = this.delegate.newDrawable(resources);
        drawable.a.setCallback(drawable.d);

        return drawable;
    }

    @Override
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        CallbackDrawable drawable = new CallbackDrawable(null);
        drawable.a = this.delegate.newDrawable(resources, theme);
        drawable.a.setCallback(drawable.d);

        return drawable;
    }
}
