/*
 * Turns view-tree scroll notifications into either a tab-bar sampling request or a compact-mode
 * intent, depending on scrollEventType. On the tracker path, each callback first passes attachment
 * and visibility guards. It then reads the current gesture's down time and applied scroll from
 * ScrollBoxGestures, using the scroll view's parent, and compares the value from
 * ScrollTracker.computeScrollFraction with the one CompactScrollState last stored. Movement in one
 * direction is summed in state.velocity until it crosses a threshold, and the resulting intent is
 * emitted as a "compactIntent" event through the adapter's component context.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.melritec.nsh.NshComponentContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One listener class serves two targets. scrollEventType 0 casts target to GlassTabBar, and any
 * other value casts it to ScrollTracker (a scroll mask's compact intents).
 */
public final class ScrollIntentListener implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * Cast on every callback to the type that scrollEventType selects, so a mismatched pair fails
     * with ClassCastException at the first scroll.
     */
    public final Object target;
    public final int scrollEventType;

    public ScrollIntentListener(Object target, int scrollEventType) {
        this.scrollEventType = scrollEventType;
        this.target = target;
    }

    @Override
    public final void onScrollChanged() {
        switch (this.scrollEventType) {
            case 0:
                GlassTabBar glassTabBar = (GlassTabBar) this.target;
                // The uptime is stored in pendingSampleTime and passed to scheduleRecord only when
                // sampling is enabled; otherwise the callback does nothing.
                if (glassTabBar.samplingEnabled) {
                    glassTabBar.pendingSampleTime = SystemClock.uptimeMillis();
                    glassTabBar.scheduleRecord(glassTabBar.pendingSampleTime);
                    break;
                }
                break;
            default:
                ScrollTracker controller = (ScrollTracker) this.target;
                CompactScrollState state = controller.compactState;
                // Returns with no state change while the tracker is inactive, has no scroll view,
                // or its host view is missing or off-window.
                if (!controller.active || controller.scrollView == null || controller.getHostView() == null || !controller.getHostView().isAttachedToWindow()) {
                    return;
                }
                // A scroll view that isScrollViewAttached rejects gets a deferred recheck instead
                // of having this scroll processed.
                if (!controller.isScrollViewAttached(controller.scrollView)) {
                    controller.scheduleCheck();
                    return;
                }
                if (!controller.scrollView.isShown()) {
                    return;
                }
                // The gesture queries below run on the scroll view's parent, and only a View
                // parent qualifies; with no such parent the whole update is skipped.
                View view = null;
                View view2 = controller.scrollView;
                if (view2 != null) {
                    ViewParent parent = view2.getParent();
                    view = parent instanceof View ? (View) parent : null;
                }
                if (view != null) {
                    if (controller.scrollSource == null) {
                        return;
                    }
                    // When scrolling is reported unavailable, the tracker drops its global layout
                    // listener and stops here.
                    if (!ScrollBoxGestures.isScrollAvailable()) {
                        controller.removeGlobalLayoutListener();
                        return;
                    }
                    controller.scrollSource.getClass();
                    // A new down time means a new gesture, so the applied-scroll flag and the
                    // accumulated velocity start over and movement from the previous gesture
                    // cannot count toward this one.
                    long scrollDownTime = ScrollBoxGestures.getScrollDownTime(view);
                    long lastDownTime = controller.lastScrollDownTime;
                    if (scrollDownTime != lastDownTime) {
                        controller.lastScrollDownTime = scrollDownTime;
                        controller.appliedScrollChanged = false;
                        state.velocity = 0.0d;
                    }
                    controller.scrollSource.getClass();
                    // Once set, the flag stays set until the next down time, and while it is set
                    // scrollActive is forced false below, so no delta is tracked for the rest of
                    // that gesture.
                    int appliedScroll = ScrollBoxGestures.getAppliedScroll(view);
                    if (appliedScroll != controller.lastAppliedScroll) {
                        controller.lastAppliedScroll = appliedScroll;
                        controller.appliedScrollChanged = true;
                    }
                    boolean scrollActive;
                    if (!controller.appliedScrollChanged) {
                        controller.scrollSource.getClass();
                        scrollActive = ScrollBoxGestures.isScrollActive(view);
                    } else {
                        scrollActive = false;
                    }
                    ViewGroup scrollView = controller.scrollView;
                    boolean childChanged;
                    if (scrollView == null) {
                        childChanged = false;
                    } else {
                        // The content counts as changed when the first child is a different view,
                        // when layoutMatcher reports a mismatch, or when there is no matcher. A
                        // change re-registers the child listener and resyncs the stored value, so
                        // the jump is not counted as a delta.
                        View childAt = scrollView.getChildAt(0);
                        if (childAt != controller.trackedChild) {
                            childChanged = true;
                        } else if (controller.layoutMatcher != null) {
                            childChanged = !controller.layoutMatcher.matchesLayout(controller.scrollView, childAt);
                        } else {
                            childChanged = true;
                        }
                    }
                    if (childChanged) {
                        controller.updateChildListener();
                        state.setValue(ScrollTracker.computeScrollFraction(controller.scrollView));
                    }
                    double d = ScrollTracker.computeScrollFraction(controller.scrollView);
                    View view3 = controller.scrollView;
                    // offsetY is scrollY in density-independent units, with a non-positive density
                    // treated as 1. For example, scrollY 84 at density 3 gives 28, which fails the
                    // offsetY > 28 test below.
                    float density = view3.getResources().getDisplayMetrics().density;
                    double scale = density > 0.0f ? density : 1.0d;
                    double offsetY = view3.getScrollY() / scale;
                    boolean trackDelta = scrollActive && !childChanged;
                    // 1 requests compact mode, -1 requests leaving it, 0 emits nothing
                    int intent;
                    if (!Double.isNaN(d) && !Double.isInfinite(d) && !Double.isNaN(offsetY) && !Double.isInfinite(offsetY)) {
                        intent = -1;
                        // Within 1 unit of the top the value is resynced, and compact mode is left
                        // (intent -1) only if it was on; this branch never enters compact mode.
                        if (offsetY <= 1.0d) {
                            state.setValue(d);
                            if (state.enabled) {
                                state.enabled = false;
                            } else {
                                intent = 0;
                            }
                        } else if (!trackDelta) {
                            state.setValue(d);
                            intent = 0;
                        } else if (!state.changed) {
                            state.setValue(d);
                            intent = 0;
                        } else {
                            // The delta is added to velocity, which first restarts from zero when
                            // the delta's sign differs from the running total. Velocity 15 then
                            // delta 10 gives 25; velocity 15 then delta -5 restarts and gives -5.
                            double previous = state.value;
                            state.value = d;
                            double delta = d - previous;
                            if (delta != 0.0d) {
                                double accumulated = state.velocity;
                                if (accumulated != 0.0d && (accumulated > 0.0d) != (delta > 0.0d)) {
                                    state.velocity = 0.0d;
                                }
                                double total = state.velocity + delta;
                                state.velocity = total;
                                boolean compactNow = state.enabled;
                                // Entering compact mode needs a total above 22 and offsetY above
                                // 28, while leaving needs a total below -18. Either switch zeroes
                                // velocity, so the opposite switch needs a fresh run; velocity 25
                                // at offsetY 40 yields intent 1.
                                if (!compactNow && total > 22.0d && offsetY > 28.0d) {
                                    state.enabled = true;
                                    state.velocity = 0.0d;
                                    intent = 1;
                                } else if (compactNow && total < -18.0d) {
                                    state.enabled = false;
                                    state.velocity = 0.0d;
                                } else {
                                    intent = 0;
                                }
                            } else {
                                intent = 0;
                            }
                        }
                    } else {
                        intent = 0;
                    }
                    // An intent is delivered only when scrollListener is set. The payload carries
                    // the tracker's resetToken, reason "user" and offsetY, in insertion order
                    // through LinkedHashMap.
                    if (intent != 0) {
                        NshTabBarAdapter holder = (NshTabBarAdapter) controller.scrollListener;
                        if (holder != null) {
                            boolean compact = intent == 1;
                            double resetToken = controller.resetToken;
                            NshComponentContext context = holder.componentContext;
                            Map<String, Object> map = new LinkedHashMap<>();
                            map.put("compact", compact);
                            map.put("resetToken", resetToken);
                            map.put("reason", "user");
                            map.put("offsetY", offsetY);
                            context.emit("compactIntent", map);
                        }
                    }
                }
                break;
        }
    }
}
