/*
 * Measures the View held in widget.Y and writes width, height, baseline and change flags into the
 * record it is given. Behaviors in the record become MeasureSpecs built from the parent specs and
 * paddings held in this object's fields. The widget's last size is reused when isSpecCompatible
 * shows the new specs change nothing; otherwise the child is measured, clamped, fitted to a ratio
 * and measured again if needed.
 */
package unnamed;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ConstraintMeasurer {

    public final ConstraintLayout layout;
    public final ConstraintLayout dimensionBehaviorDependencies;

    public int widthMeasureSpec;
    public int heightMeasureSpec;
    public int paddingTop, paddingBottom, paddingWidth, paddingHeight;

    public ConstraintMeasurer(ConstraintLayout layout, ConstraintLayout dimensionBehaviorDependencies) {
        this.layout = layout;
        this.dimensionBehaviorDependencies = dimensionBehaviorDependencies;
    }

    /**
     * Identical specs match; otherwise only a move to EXACTLY from AT_MOST or UNSPECIFIED matches,
     * and only if the exact size equals measuredSize. Example: old AT_MOST 500 measured at 320
     * matches EXACTLY 320 but not EXACTLY 300; old EXACTLY 320 never matches EXACTLY 300.
     */
    public static boolean isSpecCompatible(int oldSpec, int newSpec, int measuredSize) {
        if (oldSpec == newSpec) {
            return true;
        }
        int oldMode = MeasureSpec.getMode(oldSpec);
        MeasureSpec.getSize(oldSpec);
        int newMode = MeasureSpec.getMode(newSpec);
        int newSize = MeasureSpec.getSize(newSpec);
        if (newMode == MeasureSpec.EXACTLY) {
            if (oldMode == MeasureSpec.AT_MOST || oldMode == MeasureSpec.UNSPECIFIED) {
                return measuredSize == newSize;
            }
        }
        return false;
    }

    public final void measure(m40 widget, lm measuresWidgetsTmp) {

        final x30 rightAnchor = widget.D;
        final x30 leftAnchor = widget.B;

        // When widget.Z is 8 the record gets zero width, height and baseline, and the child is not
        // measured.
        if (widget.Z == 8) {
            measuresWidgetsTmp.e = 0;
            measuresWidgetsTmp.f = 0;
            measuresWidgetsTmp.g = 0;
            return;
        }
        // With widget.M null the record is left untouched.
        if (widget.M == null) {
            return;
        }

        final int horizontalBehavior = measuresWidgetsTmp.a;
        final int verticalBehavior = measuresWidgetsTmp.b;
        final int horizontalDimension = measuresWidgetsTmp.c;
        final int verticalDimension = measuresWidgetsTmp.d;

        final int verticalPadding = paddingTop + paddingBottom;
        final int horizontalPadding = paddingWidth;

        final View child = widget.Y;

        int childWidthSpec;
        // The decremented behavior picks the width spec: 0 is exact at the given dimension, 1 is
        // wrap-content within widthMeasureSpec less padding, 2 is wrap-content that may become
        // exact, 3 is match-parent that also subtracts both anchors' g values, and anything else
        // gives 0.
        switch (MiscUtils.checkedDecrement(horizontalBehavior)) {
            case 0:
                childWidthSpec = MeasureSpec.makeMeasureSpec(horizontalDimension, MeasureSpec.EXACTLY);
                break;
            case 1:
                childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, horizontalPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            case 2:
                childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, horizontalPadding, ViewGroup.LayoutParams.WRAP_CONTENT);

                boolean heightMatchConstraints = widget.l == 1;
                // When j is 1 or 2 the spec becomes exact at widget.l(), unless j is 1, widget.l
                // is 1, the child's measured height differs from widget.i() and widget.u() is
                // false.
                if (measuresWidgetsTmp.j == 1 || measuresWidgetsTmp.j == 2) {
                    boolean heightMatches = child.getMeasuredHeight() == widget.i();
                    boolean heightFixed = measuresWidgetsTmp.j == 2
                            || !heightMatchConstraints
                            || heightMatches
                            || widget.u();
                    if (heightFixed) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(widget.l(), MeasureSpec.EXACTLY);
                    }
                }
                break;
            case 3:
                childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, leftAnchor.g + rightAnchor.g + horizontalPadding, ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            default:
                childWidthSpec = 0;
                break;
        }
        int childHeightSpec;
        // Height follows the width scheme, using paddingTop plus paddingBottom and the anchors
        // widget.C and widget.E.
        switch (MiscUtils.checkedDecrement(verticalBehavior)) {
            case 0:
                childHeightSpec = MeasureSpec.makeMeasureSpec(verticalDimension, MeasureSpec.EXACTLY);
                break;
            case 1:
                childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, verticalPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            case 2:
                childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, verticalPadding, ViewGroup.LayoutParams.WRAP_CONTENT);

                boolean widthMatchConstraints = widget.m == 1;
                // Mirrors the width case: exact at widget.i() unless j is 1, widget.m is 1, the
                // measured width differs from widget.l() and widget.v() is false.
                if (measuresWidgetsTmp.j == 1 || measuresWidgetsTmp.j == 2) {
                    boolean widthMatches = child.getMeasuredWidth() == widget.l();
                    boolean widthFixed = measuresWidgetsTmp.j == 2
                            || !widthMatchConstraints
                            || widthMatches
                            || widget.v();
                    if (widthFixed) {
                        childHeightSpec = MeasureSpec.makeMeasureSpec(widget.i(), MeasureSpec.EXACTLY);
                    }
                }
                break;
            case 3:
                childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, widget.C.g + widget.E.g + verticalPadding, ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            default:
                childHeightSpec = 0;
                break;
        }

        ConstraintLayout optimizedLayout = layout;
        n40 cachedGroup = (n40) widget.M;
        // Reuse is tried only when r13.w accepts flag 256 of the optimization level, the child
        // already measures at the widget's size and below widget.M's on both axes, its baseline
        // equals widget.T and widget.t() is false; both stored specs must then pass
        // isSpecCompatible.
        if (cachedGroup != null && r13.w(optimizedLayout.mOptimizationLevel, 256)
                && child.getMeasuredWidth() == widget.l() && child.getMeasuredWidth() < cachedGroup.l()
                && child.getMeasuredHeight() == widget.i() && child.getMeasuredHeight() < cachedGroup.i()
                && child.getBaseline() == widget.T
                && !widget.t()) {
            boolean widthSpecsMatchMeasure = isSpecCompatible(widget.z,
                    childWidthSpec, widget.l());
            if (widthSpecsMatchMeasure && isSpecCompatible(widget.A,
                    childHeightSpec, widget.i())) {
                measuresWidgetsTmp.e = widget.l();
                measuresWidgetsTmp.f = widget.i();
                measuresWidgetsTmp.g = widget.T;
                return;
            }
        }
        final boolean horizontalMatchConstraintsFixedDimension = (
                horizontalBehavior == 3);
        final boolean verticalMatchConstraintsFixedDimension = (
                verticalBehavior == 3);
        final boolean horizontalExactOrSquare = horizontalBehavior == 4
                || horizontalBehavior == 1;
        final boolean verticalExactOrSquare = verticalBehavior == 4
                || verticalBehavior == 1;
        final boolean horizontalRatio = horizontalMatchConstraintsFixedDimension
                && widget.P > 0;
        final boolean verticalRatio = verticalMatchConstraintsFixedDimension
                && widget.P > 0;

        if (child == null) {
            return;
        }
        b40 vLayoutParams = (b40) child.getLayoutParams();
        // The child is measured unless both axes have behavior 3 with widget.l and widget.m at 0
        // and j is neither 1 nor 2; in that case width, height and baseline are all reported as 0.
        boolean needsMeasure = measuresWidgetsTmp.j == 1
                || measuresWidgetsTmp.j == 2
                || !horizontalMatchConstraintsFixedDimension
                || widget.l != 0
                || !verticalMatchConstraintsFixedDimension
                || widget.m != 0;

        int baseline = 0;
        int measuredWidth = 0;
        int measuredHeight = 0;
        if (needsMeasure) {
            child.measure(childWidthSpec, childHeightSpec);
            // The specs used are stored on the widget so a later call can compare them in
            // isSpecCompatible.
            widget.z = childWidthSpec;
            widget.A = childHeightSpec;
            widget.g = false;
            measuredWidth = child.getMeasuredWidth();

            measuredHeight = child.getMeasuredHeight();

            baseline = child.getBaseline();
            // Positive widget.o and widget.p bound the width from below and above, and positive
            // widget.r and widget.s bound the height; a bound of 0 or less is ignored. Example:
            // width 120 with o at 150 becomes 150, then p at 100 brings it to 100.
            if (widget.o > 0) {
                measuredWidth = Math.max(widget.o, measuredWidth);
            }
            if (widget.p > 0) {
                measuredWidth = Math.min(widget.p, measuredWidth);
            }
            if (widget.r > 0) {
                measuredHeight = Math.max(widget.r, measuredHeight);
            }
            if (widget.s > 0) {
                measuredHeight = Math.min(widget.s, measuredHeight);
            }
            boolean measureOverride = r13.w(optimizedLayout.mOptimizationLevel, 1);
            if (!measureOverride) {
                // Unless r13.w accepts flag 1, a behavior-3 axis with a positive widget.P is
                // derived from the other axis when that axis has behavior 1 or 4, rounded to the
                // nearest pixel: height 200 with P 1.5 gives width 300.5, stored as 300.
                if (horizontalRatio && verticalExactOrSquare) {
                    measuredWidth = (int) ((measuredHeight * widget.P) + 0.5f);
                } else if (verticalRatio && horizontalExactOrSquare) {
                    measuredHeight = (int) ((measuredWidth / widget.P) + 0.5f);
                }
            }
            if (measuredWidth != child.getMeasuredWidth()
                    || measuredHeight != child.getMeasuredHeight()) {
                // Only an axis whose size changed is forced to EXACTLY at the new size while the
                // other keeps its spec, and the child is measured again so its own size matches
                // the reported one.
                if (measuredWidth != child.getMeasuredWidth()) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
                }
                if (measuredHeight != child.getMeasuredHeight()) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
                }
                child.measure(childWidthSpec, childHeightSpec);
                widget.z = childWidthSpec;
                widget.A = childHeightSpec;
                widget.g = false;
                measuredWidth = child.getMeasuredWidth();

                measuredHeight = child.getMeasuredHeight();

                baseline = child.getBaseline();
            }
        }
        // A baseline of -1, which View.getBaseline returns when there is none, leaves
        // baselineChanged false unless the layout params' X flag forces it on.
        boolean baselineChanged = (baseline != -1) ? true : false;
        // Flag i is raised when the final size differs from the requested dimensions c and d, or
        // when there is a baseline that differs from widget.T.
        measuresWidgetsTmp.i = (measuredWidth != measuresWidgetsTmp.c || measuredHeight != measuresWidgetsTmp.d);
        if (vLayoutParams.X) {
            baselineChanged = true;
        }
        if (baselineChanged && baseline != -1 && widget.T != baseline) {
            measuresWidgetsTmp.i = true;
        }
        measuresWidgetsTmp.e = measuredWidth;
        measuresWidgetsTmp.f = measuredHeight;
        measuresWidgetsTmp.h = baselineChanged;
        measuresWidgetsTmp.g = baseline;

    }
}
