/*
 * One animator update listener reused for three kinds of target, chosen by mode. Mode 0 pushes the
 * animated float into a bottom sheet's shaped drawable as progress, mode 1 fades the fast-scroller
 * thumb and track, and other modes copy a composition drawable's animator progress to its root
 * layer. The target must have the type its mode expects, or the cast throws.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class MultiAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public MultiAnimatorUpdateListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (this.mode) {
            case 0: {
                float v = (Float) animator.getAnimatedValue();
                BottomSheetBehavior behavior = (BottomSheetBehavior) this.target;
                ShapedDrawable drawable = behavior.i;
                if (drawable != null) {
                    ShapedDrawableState state = drawable.state;
                    // Only a changed value marks the state dirty and invalidates the drawable, so
                    // repeated values cause no redraw.
                    if (state.progress != v) {
                        state.progress = v;
                        drawable.stateDirty = true;
                        drawable.invalidateSelf();
                    }
                }
                return;
            }
            case 1: {
                // E.g. 0.5 becomes alpha 127 after truncation.
                int i = (int) (((Float) animator.getAnimatedValue()) * 255.0f);
                FastScrollerItemDecoration item = (FastScrollerItemDecoration) this.target;
                item.verticalThumbDrawable.setAlpha(i);
                item.verticalTrackDrawable.setAlpha(i);
                item.recyclerView.invalidate();
                return;
            }
        }
        CompositionDrawable draw = (CompositionDrawable) this.target;
        LayerGroup layer = draw.rootLayer;
        if (layer != null) {
            layer.setProgress(draw.animator.getProgress());
        }
    }
}
