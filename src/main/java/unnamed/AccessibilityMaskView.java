/*
 * Hides the view two levels above this one from accessibility whenever visibleRatio crosses a
 * limit, and either makes that view invisible or disables its descendants; when the limit is not
 * met, the grandparent's recorded visibility, importance and clickability are put back. updateMask
 * does the work and runs again on attach and on size change, while updateTracker starts or stops
 * the ScrollTracker using the same enabled flag. maskedView, maskedState, the original* fields,
 * hiddenByMask, disabledClickable and disabledViews together record what was changed, so
 * restoreMaskedView can undo it. restoreMaskedView runs before a new target is adopted and when
 * the view detaches.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * 按阈值对祖父视图屏蔽无障碍访问，并隐藏它或暂时禁用其子视图；条件不满足时恢复原状态。
 */
public final class AccessibilityMaskView extends View {
    /**
     * Pixel limit used when thresholdRatio is null; the mask applies once visibleRatio reaches
     * minVisiblePx - 0.5, so the default 54 masks at 53.5 and above but not at 53.4.
     */
    public float minVisiblePx;
    /**
     * Read from the target when it is adopted, and written back only if hiddenByMask shows that
     * this class made the target invisible.
     */
    public int originalVisibility;
    public boolean hiddenByMask;
    /**
     * The target's importance for accessibility at adoption, written back on every unmask and
     * restore.
     */
    public int originalImportance;
    public boolean enabled;
    /**
     * Last decision applied; null means nothing has been applied to the current target, which
     * skips the unchanged-state shortcut in updateMask.
     */
    public Boolean maskedState;
    /**
     * When non-null, selects ratio mode: the mask applies only when visibleRatio is strictly
     * greater, and it disables descendants instead of hiding the target.
     */
    public Float thresholdRatio;
    public View maskedView;
    public boolean wasClickable;
    public boolean disabledClickable;
    /**
     * When true, the masked decision is taken whatever visibleRatio is.
     */
    public boolean forceVisible;
    /**
     * Only views that this class switched from enabled to disabled are listed, so a view that was
     * already disabled stays disabled after unmasking.
     */
    public final ArrayList disabledViews;
    public final ScrollTracker ticker;
    public float visibleRatio;
    public boolean paused;
    public double lastTime;

    /**
     * 满足阈值时屏蔽祖父视图的无障碍访问（有阈值时禁用其子视图，否则将其设为不可见），
     * 不满足时恢复；若 [enabled] 为 true 则直接还原。
     */
    public final void updateMask() {
        boolean shouldMask;
        boolean thresholdMode;

        if (!this.enabled) {
            if (isAttachedToWindow()) {
                ViewParent parent = getParent();
                // The target is the grandparent; if the parent is not a View or has no View
                // parent, nothing is changed.
                ViewParent candidate = (parent instanceof View)
                        ? parent.getParent()
                        : null;
                View candidateView = (candidate instanceof View) ? (View) candidate : null;
                if (candidateView != null && candidateView != this) {
                    // Switching targets first undoes everything on the old one, which also clears
                    // maskedState, and then reads the new target's state, so its originals are
                    // taken before this class changes it.
                    if (candidateView != this.maskedView) {
                        restoreMaskedView();
                        this.maskedView = candidateView;
                        this.originalVisibility = candidateView.getVisibility();
                        this.originalImportance = candidateView.getImportantForAccessibility();
                        this.wasClickable = candidateView.isClickable();
                    }

                    thresholdMode = this.thresholdRatio != null;
                    if (thresholdMode) {
                        // Example in ratio mode: with thresholdRatio 0.5, a visibleRatio of 0.5
                        // does not mask and 0.51 does.
                        shouldMask = this.forceVisible
                                ? true
                                : this.visibleRatio > (float) this.thresholdRatio;
                    } else {
                        shouldMask = this.forceVisible
                                ? true
                                : this.visibleRatio >= (this.minVisiblePx - 0.5f);
                    }

                    Boolean previousState = this.maskedState;
                    // Same decision as last time: return early only if the target still looks the
                    // way that decision left it; otherwise fall through and reapply, which also
                    // puts back changes made to the target from elsewhere.
                    if (previousState != null && previousState == shouldMask) {
                        if (this.maskedView != null) {
                            if (!shouldMask) {
                                // The unmasked state is intact when nothing is hidden, importance
                                // matches the original, and in ratio mode no disabled views or
                                // forced clickability remain.
                                if (!this.hiddenByMask &&
                                        this.maskedView
                                                .getImportantForAccessibility() ==
                                                this.originalImportance &&
                                        (this.thresholdRatio == null ||
                                                (this.disabledViews.isEmpty() &&
                                                        !this.disabledClickable))) {
                                    return;
                                }
                            } else if (this.maskedView
                                    .getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS &&
                                    (this.thresholdRatio == null
                                            ? this.maskedView.getVisibility() == View.INVISIBLE
                                            : this.maskedView.isClickable() &&
                                                    !this.hasEnabledDescendant(this.maskedView))) {
                                // The masked state is intact when importance is
                                // NO_HIDE_DESCENDANTS and either the target is INVISIBLE in pixel
                                // mode, or in ratio mode it is clickable with no enabled
                                // descendant left.
                                return;
                            }
                        }
                    }

                    this.maskedState = shouldMask;
                    if (shouldMask) {
                        // NO_HIDE_DESCENDANTS removes the target and its whole subtree from the
                        // accessibility tree.
                        this.maskedView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        if (thresholdMode) {
                            // disabledClickable is set only when the target was not already
                            // clickable, so unmasking restores wasClickable in just that case.
                            if (!this.maskedView.isClickable()) {
                                this.maskedView.setClickable(true);
                                this.disabledClickable = true;
                            }

                            // Disables the target's enabled descendants and records them for reenableDisabledViews().
                            this.disableSubtree(this.maskedView);
                        } else {
                            this.maskedView.setVisibility(View.INVISIBLE);
                            this.hiddenByMask = true;
                        }
                    } else {
                        // Unmasking mirrors the branch above: importance goes back to the
                        // original, then either the recorded views and clickability are restored
                        // in ratio mode, or visibility is restored if it was hidden.
                        this.maskedView
                                .setImportantForAccessibility(this.originalImportance);
                        if (thresholdMode) {
                            this.reenableDisabledViews();
                            if (this.disabledClickable) {
                                this.maskedView.setClickable(this.wasClickable);
                                this.disabledClickable = false;
                            }
                        } else if (this.hiddenByMask) {
                            this.maskedView.setVisibility(this.originalVisibility);
                            this.hiddenByMask = false;
                        }
                    }
                }
            }
        } else if (this.maskedView != null || this.maskedState != null) {
            // While enabled is set, any remembered target is released so the grandparent returns
            // to its recorded state.
            this.restoreMaskedView();
        }
    }

    /**
     * 递归禁用子树中仍启用的视图（目标视图与自身除外），并记录以便恢复。
     */
    public final void disableSubtree(View view) {
        // Children are visited before their parent. The target is left enabled and this view is
        // skipped, and a view that is already disabled is not recorded, so reenableDisabledViews
        // will not turn it on.
        if (view instanceof ViewGroup) {
            int index = 0;

            for (int childCount = ((ViewGroup) view).getChildCount();
                 index < childCount; ++index) {
                ViewGroup group = (ViewGroup) view;
                disableSubtree(group.getChildAt(index));
            }
        }

        if (view != this.maskedView && view != this) {
            if (view.isEnabled()) {
                view.setEnabled(false);
                this.disabledViews.add(view);
            }
        }
    }

    public final void restoreMaskedView() {
        // The target is touched only if a decision was applied; the bookkeeping below is cleared
        // in every case, leaving maskedState null so the next updateMask starts afresh.
        if (this.maskedView != null && this.maskedState != null) {
            this.maskedView
                    .setImportantForAccessibility(this.originalImportance);
            if (this.hiddenByMask) {
                this.maskedView.setVisibility(this.originalVisibility);
            }

            this.reenableDisabledViews();
            if (this.disabledClickable) {
                this.maskedView.setClickable(this.wasClickable);
                this.disabledClickable = false;
            }
        }

        this.disabledViews.clear();
        this.hiddenByMask = false;
        this.disabledClickable = false;
        this.maskedState = null;
        this.maskedView = null;
    }

    public final void updateTracker() {
        // The tracker runs only while the view is enabled and attached; it is then pointed at this
        // view, with its last checked position reset to Long.MIN_VALUE before start. In every
        // other case it is stopped.
        ScrollTracker tracker = this.ticker;
        if (tracker == null) {
            return;
        }

        if (this.enabled && this.isAttachedToWindow()) {
            tracker.contentView = this;
            tracker.lastCheckedPosition = Long.MIN_VALUE;
            tracker.start();
        } else {
            tracker.stop();
        }

    }

    public final void reenableDisabledViews() {
        ArrayList views = this.disabledViews;
        for (int index = 0; index < views.size(); ++index) {
            View view = (View) views.get(index);
            view.setEnabled(true);
        }

        // The list is emptied after use, so each recorded view is re-enabled once.
        this.disabledViews.clear();
    }

    /**
     * Searches depth-first and stops at the first enabled view. This view is a grandchild of the
     * target and disableSubtree leaves it enabled, so it is skipped; counting it would make the
     * masked-state check in updateMask fail every time.
     */
    public final boolean hasEnabledDescendant(View view) {
        int index;
        if (!(view instanceof ViewGroup)) {
            return false;
        }

        for (index = 0; index < ((ViewGroup) view).getChildCount(); ++index) {
            View child = ((ViewGroup) view).getChildAt(index);
            if (child != this) {
                if (child.isEnabled()) {
                    return true;
                }

                if (this.hasEnabledDescendant(child)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing maskedState forces updateMask() to reapply instead of taking the unchanged-state early
        // return.
        this.maskedState = null;
        this.updateMask();
        this.updateTracker();
    }

    @Override
    public final void onDetachedFromWindow() {
        // The mask is undone and the tracker stopped before super runs.
        this.restoreMaskedView();
        this.ticker.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The mask is evaluated again on each size change.
        this.updateMask();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only becoming VISIBLE restarts the tracker; other visibility values leave it as it is.
        if (visibility == View.VISIBLE) {
            this.updateTracker();
        }
    }

    public AccessibilityMaskView(Context context, ScrollListener listener) {
        super(context);
        // The originals default to 0, which is View.VISIBLE and IMPORTANT_FOR_ACCESSIBILITY_AUTO,
        // until a target is adopted.
        this.minVisiblePx = 54.0F;
        this.originalVisibility = 0;
        this.originalImportance = 0;
        this.disabledViews = new ArrayList();
        this.ticker = new ScrollTracker();
        this.ticker.scrollListener = listener;
        // This view draws nothing, takes no clicks, long clicks or focus, and is itself left out
        // of accessibility.
        this.setWillNotDraw(true);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
