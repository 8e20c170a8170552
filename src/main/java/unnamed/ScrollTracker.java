package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

/**
 * The scroll tracker of an accessibility mask in scroll-intent mode. While it runs it finds the
 * page's scroll view (targetIdName, looked for inside targetId when that is set), watches its
 * scrolling (ScrollIntentListener) and tells the page, through its listener, when the user's
 * scrolling asks for the compact bar or for leaving it. Each layout pass checks the scroll view
 * again at most once (layoutPass counts the passes, lastCheckedPosition the one last checked).
 */
public final class ScrollTracker {
    public View contentView;
    public ScrollListener scrollListener;
    public boolean enabled = true;
    public boolean active;
    public String targetIdName = "";
    public String targetId = "";
    public long layoutPass;
    public long lastCheckedPosition = Long.MIN_VALUE;
    public ViewGroup scrollView;
    public View trackedChild;
    public Object scrollSource;
    public LayoutMatcher layoutMatcher;
    public final CompactScrollState compactState = new CompactScrollState();
    public double resetToken;
    public long lastScrollDownTime = -1L;
    public int lastAppliedScroll;
    public boolean appliedScrollChanged;
    public ViewTreeObserver observer;
    public final LayoutListener layoutListener = new LayoutListener(this, 1);
    public final ScrollIntentListener scrollChangedListener = new ScrollIntentListener(this, 1);
    public final LayoutChangeForwarder childListener = new LayoutChangeForwarder(this, 0);
    public final Runnable check = this::checkAttachedScrollView;

    /** The mask view the tracker belongs to; the scroll views are found from its window. */
    public View getHostView() {
        return contentView;
    }

    public void start() {
        active = true;
        checkAttachedScrollView();
    }

    public void stop() {
        active = false;
        removeGlobalLayoutListener();
        View host = contentView;
        if (host != null) {
            host.removeCallbacks(check);
        }
    }

    /** Stops and forgets the scroll view; the page's compact state stays as it last set it. */
    public void release() {
        stop();
        detachScrollView();
    }

    /** The page set the bar compact or not (with its reset token): distances start afresh. */
    public void applyState(boolean compact, double token) {
        compactState.enabled = compact;
        compactState.velocity = 0.0d;
        resetToken = token;
    }

    /** The page moved the scroll position itself: the next delta is measured from here. */
    public void refreshPosition() {
        if (scrollView != null) {
            compactState.setValue(computeScrollFraction(scrollView));
            compactState.velocity = 0.0d;
        }
    }

    public void checkAttachedScrollView() {
        View host = contentView;
        if (!active || !enabled || host == null || !host.isAttachedToWindow()) {
            return;
        }
        ViewTreeObserver current = host.getViewTreeObserver();
        if (observer != current) {
            removeGlobalLayoutListener();
            observer = current;
            current.addOnGlobalLayoutListener(layoutListener);
            current.addOnScrollChangedListener(scrollChangedListener);
        }
        updateScrollView();
    }

    public void removeGlobalLayoutListener() {
        ViewTreeObserver current = observer;
        observer = null;
        if (current != null && current.isAlive()) {
            current.removeOnGlobalLayoutListener(layoutListener);
            current.removeOnScrollChangedListener(scrollChangedListener);
        }
    }

    /** The scroll view or its content moved: look again on the next pass. */
    public void recheckScrollView() {
        lastCheckedPosition = Long.MIN_VALUE;
        scheduleCheck();
    }

    public void scheduleCheck() {
        View host = contentView;
        if (host != null) {
            host.removeCallbacks(check);
            host.post(check);
        }
    }

    /** Finds the scroll view for this layout pass and follows it when it changed. */
    public void updateScrollView() {
        if (lastCheckedPosition == layoutPass) {
            return;
        }
        lastCheckedPosition = layoutPass;
        View host = contentView;
        if (host == null || targetIdName.isEmpty()) {
            detachScrollView();
            return;
        }
        View root = host.getRootView();
        if (!targetId.isEmpty()) {
            root = findViewByIdName(root, targetId);
        }
        View found = root == null ? null : findViewByIdName(root, targetIdName);
        ViewGroup next = found instanceof ViewGroup ? (ViewGroup) found : null;
        if (next == scrollView) {
            return;
        }
        detachScrollView();
        scrollView = next;
        if (next != null) {
            ViewParent parent = next.getParent();
            scrollSource = parent instanceof View ? parent : null;
            next.addOnLayoutChangeListener(childListener);
            updateChildListener();
            compactState.setValue(computeScrollFraction(next));
            compactState.velocity = 0.0d;
        }
    }

    public void detachScrollView() {
        if (scrollView != null) {
            scrollView.removeOnLayoutChangeListener(childListener);
        }
        if (trackedChild != null) {
            trackedChild.removeOnLayoutChangeListener(childListener);
        }
        scrollView = null;
        trackedChild = null;
        scrollSource = null;
        layoutMatcher = null;
    }

    public boolean isScrollViewAttached(View view) {
        View host = contentView;
        return view != null && view.isAttachedToWindow() && host != null && view.getRootView() == host.getRootView();
    }

    /** Follows the scroll view's content: its layout changes recheck, its size is remembered. */
    public void updateChildListener() {
        View child = scrollView == null || scrollView.getChildCount() == 0 ? null : scrollView.getChildAt(0);
        if (trackedChild != child) {
            if (trackedChild != null) {
                trackedChild.removeOnLayoutChangeListener(childListener);
            }
            if (child != null) {
                child.addOnLayoutChangeListener(childListener);
            }
            trackedChild = child;
        }
        layoutMatcher = child == null ? null : new LayoutMatcher(scrollView, child);
    }

    /** The scroll position in dp. */
    public static double computeScrollFraction(ViewGroup view) {
        float density = view.getResources().getDisplayMetrics().density;
        return view.getScrollY() / (density > 0.0f ? density : 1.0d);
    }

    /** The page names its views by tag: depth first, the first view whose tag is the name. */
    public static View findViewByIdName(View root, String name) {
        if (root == null || name == null || name.isEmpty()) {
            return null;
        }
        if (name.equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findViewByIdName(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The scroll view's and its content's sizes when the content was taken up. */
    public static final class LayoutMatcher {
        final int viewHeight;
        final int childHeight;

        LayoutMatcher(ViewGroup view, View child) {
            viewHeight = view.getHeight();
            childHeight = child.getHeight();
        }

        public boolean matchesLayout(ViewGroup view, View child) {
            return view.getHeight() == viewHeight && child.getHeight() == childHeight;
        }
    }
}
