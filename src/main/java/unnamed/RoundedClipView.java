/*
 * Clips its grandparent view to an animated height with rounded corners and follows that view's
 * layout changes. On attach it takes the grandparent as the target, registers a layout listener
 * and applies the clip. Numeric props arrive in dp and are converted to pixels; any real change
 * reapplies the clip. applyClip sets the clip bounds and installs this view's outline provider,
 * and detach undoes both if that provider is still in place.
 */
package unnamed;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;

import com.melritec.nsh.NshComponent;

/**
 * Clips its grandparent view to the animated viewport height and corner radius.
 */
public final class RoundedClipView extends View implements NshComponent {
    public View clipTarget;
    public final Rect clipRect = new Rect();
    public final Path clipPath = new Path();
    public final float[] cornerRadii = new float[8];
    public float clipHeight;
    public float cardRadius;
    public float cardHeight;
    public float fullRadius;

    public final RoundedOutlineProvider outlineProvider =
            new RoundedOutlineProvider(this, 0);
    public final ClipLayoutListener layoutChangeListener =
            new ClipLayoutListener(this, 2);

    public RoundedClipView(Context context) {
        super(context);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final View view() {
        return this;
    }

    @Override
    public final void setProp(String key, Object value) {
        // Values that are not Numbers are ignored, so a null or string prop changes nothing.
        if (value instanceof Number) {
            setAnimatedNumber(key, ((Number) value).doubleValue());
        }
    }

    @Override
    public final void setAnimatedNumber(String key, double logicalValue) {
        // The value is converted to pixels before it is compared, so change detection works in
        // pixels; unknown keys leave changed false and skip the re-clip.
        float value = CommonUtils3.dpToPx(getContext(), (float) logicalValue);
        boolean changed;
        switch (key) {
            case "viewportHeight":
                changed = clipHeight != value;
                clipHeight = value;
                break;
            case "cardHeight":
                changed = cardHeight != value;
                cardHeight = value;
                break;
            case "cardRadius":
                changed = cardRadius != value;
                cardRadius = value;
                break;
            case "fullRadius":
                changed = fullRadius != value;
                fullRadius = value;
                break;
            default:
                changed = false;
                break;
        }
        if (changed) {
            applyClip();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent != null && parent.getParent() instanceof View) {
            // Clip the grandparent view and follow its layout changes.
            clipTarget = (View) parent.getParent();
            clipTarget.addOnLayoutChangeListener(layoutChangeListener);
            applyClip();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (clipTarget != null) {
            clipTarget.removeOnLayoutChangeListener(layoutChangeListener);
            // The target's outline and clip are reset only if this view's provider is still
            // installed, leaving a provider that someone else set untouched.
            if (clipTarget.getOutlineProvider() == outlineProvider) {
                // Restore the default outline and clipping of the target.
                clipTarget.setClipToOutline(false);
                clipTarget.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                clipTarget.setClipBounds(null);
            }
            clipTarget = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void destroy() {
    }

    public final void applyClip() {
        // A width of 0 means the target has no layout yet, so nothing is changed.
        if (clipTarget == null || clipTarget.getWidth() == 0) {
            return;
        }
        // No clip is changed until both viewportHeight and cardHeight are positive.
        if (clipHeight <= 0 || cardHeight <= 0) {
            return;
        }
        int top = 0;
        // The clip is capped at the target's height. Example: clipHeight 300.4 px on a 500 px
        // target gives bottom 300.
        int bottom = Math.min(clipTarget.getHeight(), Math.round(clipHeight));
        int right = clipTarget.getWidth();
        clipRect.set(top, top, right, bottom);

        // When the clip would cover the full height with no full radius, clipping is switched off;
        // the outline provider is left installed.
        if (bottom == clipTarget.getHeight() && fullRadius == 0) {
            clipTarget.setClipToOutline(false);
            clipTarget.setClipBounds(null);
            return;
        }

        clipTarget.setClipBounds(clipRect);
        // The provider is set only when it differs, and invalidateOutline makes the target ask for
        // a fresh outline using the current values.
        if (clipTarget.getOutlineProvider() != outlineProvider) {
            clipTarget.setOutlineProvider(outlineProvider);
        }
        clipTarget.setClipToOutline(true);
        clipTarget.invalidateOutline();
    }
}
