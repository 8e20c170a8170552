/*
 * Hosts a scroll container whose single Content child lives inside one of three inner scrollers:
 * VScroll, HScroll or the pinch-zooming ZScroll. build() replaces that scroller whenever the axis
 * or the zoom mode changes. Every touch passes through dispatchTouchEvent, which decides keyboard
 * dismissal and can feed the scroller directly. The inner scrollers call back into beforeTouch,
 * released, beginDragAtEdge and fling to drive drag, snap and momentum events. Each scroll change
 * is reported to the mounter in density-independent units, pins sticky cells and restarts a 120 ms
 * settle debounce that ends in a scroll-end event. A vertical pull-to-refresh translates the whole
 * scroller down, and rescale() holds a scaled scroll position until the next layout after the new
 * content size arrives.
 */
package com.melritec.nsh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.MiscUtils;

/**
 * A native scroll container. The box owns its scroller and rebuilds it when
 * the axis or zooming changes; the content is a single wrapper carrying the
 * content size.
 */
@SuppressLint("ViewConstructor")
final class ScrollBox extends FrameLayout implements Node {
    /**
     * Identifier passed with every mounter call this box makes; nodeId() returns it.
     */
    final int id;
    final Mounter mounter;

    /**
     * Installed as this box's background in the constructor; whether it has outer shadows decides
     * hasOverlappingRendering.
     */
    final Decor decor = new Decor();
    /**
     * The one child that build() moves from the old scroller to the new one; its contentWidth and
     * contentHeight come from setContentSize.
     */
    final Content content;

    // A vertical, horizontal or zooming scroller, rebuilt by build().
    private FrameLayout scroller;

    /**
     * Chooses HScroll over VScroll when not zooming, and picks the axis for snapping, sticky pins,
     * drag tests and scroll bars.
     */
    boolean horizontal;
    /**
     * When true, build() makes a ZScroll whatever the axis.
     */
    private boolean zooms;

    /** Non-zero: a vertical drag past the touch slop hides the keyboard. */
    int dismissMode;

    /** The scroller gets the touches directly, bypassing the children. */
    private boolean swallowing;
    /** Decided once at touch-down; -1 when a tap does not hide the keyboard. */
    private int tapMode = -1;
    /** A gesture dragged: never treat it as a tap. */
    private boolean dragging;

    /**
     * Turns on the over-scroll effect of the platform scrollers, and the rubber-banding and fling
     * overshoot of ZScroll.
     */
    private boolean bounces = true;
    /**
     * Explicit snap stops in dp; snapTarget uses them only while snapInterval is not positive.
     */
    private float[] snapOffsets = new float[0];

    /**
     * Bit set read by canPull; pull-to-refresh needs its 0x10 bit.
     */
    long events;
    /**
     * Copy-on-write, so listeners may be added or removed while an onScroll or onContentSizeChange
     * loop is iterating.
     */
    final List<NshScrollListener> hostListeners = new CopyOnWriteArrayList<>();
    String hostKey;

    /**
     * Content insets in pixels, rounded from the dp values given to setBehavior and applied as
     * scroller padding.
     */
    private int insetTop, insetRight, insetBottom, insetLeft;
    /** What a raised keyboard adds to the bottom inset: real pixels. */
    private int keyboardPadding;
    /**
     * Counts calls to scrollByPx and scrollToPx; every mounter.scroll report carries the current
     * count.
     */
    private int applied;
    /**
     * Incremented after each draw of HScroll or VScroll.
     */
    int frames;

    /**
     * Scroll distance that the platform clamped away in scrollByPx. payOwed retries it after a
     * layout; touch-down and rescale clear it.
     */
    private int owedX, owedY;
    /**
     * True from rescale() until onLayout applies the scaled position; the scroll listener ignores
     * changes meanwhile.
     */
    private boolean rescaling;
    /**
     * Set by setContentSize during a rescale. onLayout waits for it so that the new position is
     * applied against the new content size.
     */
    private boolean rescaledContent;
    /**
     * Pending pixel scroll target while rescaling; scrollByPx adds to it and scrollToPx replaces
     * it.
     */
    private int rescaledX, rescaledY;

    // ZScroll-only configuration.
    private boolean bouncesZoom = true;
    /**
     * Allows pinch zooming and double-tap zooming in ZScroll.
     */
    private boolean pinch = true;
    /**
     * Centers content smaller than the viewport in ZScroll through offsetX and offsetY.
     */
    private boolean centerContent;

    /**
     * While either flag is set, every inner scroller ignores touches and canScrollBy returns
     * false.
     */
    boolean jsBlocked;
    boolean gateBlocked;

    /**
     * Tap dismissal mode: 1 leaves the keyboard alone, 0 swallows the gesture and hides the
     * keyboard, and other values hide it only when nothing under the finger handles the tap.
     */
    private int keyboardTaps;

    /**
     * paging snaps to viewport-sized pages; oneStep makes every snap move one stop from where the
     * release began.
     */
    private boolean paging, oneStep;
    /**
     * Once set, settled() returns without firing any event.
     */
    boolean unmounted;
    /**
     * snapInterval spaces regular snap stops in dp; a positive deceleration overrides the damping
     * that snap() picks.
     */
    private float snapInterval, deceleration;
    /**
     * With an interval, 1 centres each interval in the viewport, 2 aligns it to the far edge, and
     * any other value aligns it to the near edge.
     */
    private int snapAlignment;
    private boolean enabled = true;
    /**
     * True from a flinging release until settled(), hostStop() or a new drag emits MOMENTUM_END.
     */
    private boolean momentum;
    /**
     * Set by an animated hostScrollBy so that hostStop() can still halt the motion; cleared when
     * the scroll settles.
     */
    private boolean hostAnimating;
    /**
     * A single shared instance, so removeCallbacks can cancel the pending debounce before each
     * repost.
     */
    private final Runnable settled = new Runnable() {
        @Override
        public void run() {
            settled();
        }
    };

    @Override
    public int nodeId() {
        return id;
    }

    /**
     * Down time of the last gesture whose ACTION_DOWN this box handled, or -1 when that down went
     * unhandled.
     */
    private long downTime = -1;
    /**
     * True only for the gesture, identified by its down time, that this box consumed at
     * touch-down.
     */
    public boolean took(long downTime) {
        return this.downTime == downTime;
    }

    /**
     * pulling: the finger is driving the pull; refreshing: the state last set through
     * setRefreshing.
     */
    private boolean pulling, refreshing;
    /**
     * The pull at the moment the finger took over, so that a drag continues from a cancelled
     * animation instead of jumping.
     */
    private float pullBase;
    private final ProgressBar spinner;

    /**
     * Current downward translation of the scroller in pixels; only setPull changes it.
     */
    private float pull;

    private ValueAnimator pullAnimation;

    /**
     * Parallel arrays: the cell at index i is pinned from stickyStart[i] to stickyEnd[i] along the
     * axis, measured against the scroll position.
     */
    private int[] stickyCells = new int[0];
    private float[] stickyStart = new float[0], stickyEnd = new float[0];

    /**
     * Scale limits for ZScroll; both default to 1, which leaves no room to zoom.
     */
    private float minZoom = 1, maxZoom = 1;
    private boolean refreshIndicator = true;
    /**
     * Pull distance in dp that fires REFRESH on release, and the dp offset held while a
     * host-driven refresh runs.
     */
    private float refreshThreshold = 64, refreshInset = 56;

    /**
     * The spinner is added before build(), and build() inserts the scroller at index 0, so the
     * spinner always draws above the scroller.
     */
    public ScrollBox(Context context, Mounter mounter, int id) {
        super(context);
        this.mounter = mounter;
        this.id = id;
        setBackground(decor);

        content = new Content(context, mounter, id);

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        // The spinner is 28 dp square; at density 2.75 that is 77 px.
        int spinnerSize = Math.round(28 * mounter.density);
        addView(spinner, new LayoutParams(spinnerSize, spinnerSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        // A content layout change gives payOwed a chance to apply scroll that was clamped before
        // the content grew.
        content.addOnLayoutChangeListener((view, x, y, w, h, ox, oy, ow, oh) -> payOwed());

        build();
    }

    // --- configuration -------------------------------------------------------

    /** Axis, indicators and dismissal only. */
    public void configure(boolean horizontal, boolean showScrollIndicators, int dismissOnSwipe) {
        boolean axisChanged = horizontal != this.horizontal;
        this.horizontal = horizontal;
        // The rebuild happens before the scroll bars are set, because build() replaces the
        // scroller they are set on.
        if (axisChanged) build();
        scroller.setVerticalScrollBarEnabled(showScrollIndicators && !horizontal);
        scroller.setHorizontalScrollBarEnabled(showScrollIndicators && horizontal);
        dismissMode = dismissOnSwipe;
    }

    /**
     * Detaches the content from any previous scroller, creates the scroller that matches zooms and
     * horizontal, copies padding and over-scroll settings onto it, wires its listeners and inserts
     * it beneath the spinner.
     */
    private void build() {
        if (scroller != null) {
            // Zoom state would otherwise survive the rebuild.
            scroller.removeView(content);
            removeView(scroller);
            if (scroller instanceof ZScroll) {
                content.setScaleX(1);
                content.setScaleY(1);
                content.setTranslationX(0);
                content.setTranslationY(0);
                // Reports scale 1 so that the mounter's zoom matches the content transforms just
                // reset.
                mounter.zoom(id, 1);
            }
        }
        // Zooming wins over the axis: a zooming horizontal box still gets a ZScroll.
        scroller = zooms ? new ZScroll(getContext())
                : horizontal ? new HScroll(getContext())
                : new VScroll(getContext());
        scroller.setOverScrollMode(bounces ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
        // Keyboard padding stacks onto the bottom inset.
        scroller.setPadding(insetLeft, insetTop, insetRight, insetBottom + keyboardPadding);
        spinner.setTranslationY(insetTop);
        // The content may draw into the padding, so the insets scroll along with it.
        scroller.setClipToPadding(false);
        scroller.setNestedScrollingEnabled(true);
        scroller.setVerticalScrollBarEnabled(!horizontal);
        scroller.setHorizontalScrollBarEnabled(horizontal);
        scroller.addView(content, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scroller.addOnLayoutChangeListener((view, x, y, w, h, ox, oy, ow, oh) -> payOwed());
        // Layout changes of the scroller also notify mounter.imagesMoved, as each scroll step
        // does.
        scroller.addOnLayoutChangeListener((view, x, y, w, h, ox, oy, ow, oh) -> mounter.imagesMoved());

        scroller.setOnScrollChangeListener((view, sx, sy, ox, oy) -> {
            // While rescaling, the positions are on the old grid.
            if (rescaling) return;
            // Pins run before the report, so sticky cells move in the same frame as the scroll.
            if (stickyCells.length > 0) pinSticky();
            // A scroll under a finger with no drag yet starts one. While swallowing, the gesture
            // is only marked as dragging, so the release is not taken as a tap.
            if (touching && !dragging && !swallowing) beginDrag();
            else if (swallowing) dragging = true;
            // Position is sent in dp, together with applied, the count of programmatic scroll
            // requests so far.
            mounter.scroll(id, sx / mounter.density, sy / mounter.density, applied);
            mounter.imagesMoved();
            // No end signal comes from these scrollers, so the settle is debounced.
            removeCallbacks(settled);
            postDelayed(settled, 120);
            if (sx != ox || sy != oy) {
                // Listeners get pixel positions and the pixel delta from the previous position,
                // and only when the position actually moved.
                for (NshScrollListener l : hostListeners) l.onScroll(sx, sy, sx - ox, sy - oy);
            }
        });

        // Index 0 keeps the scroller beneath the spinner added in the constructor.
        addView(scroller, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** A raised keyboard's overlap, applied as bottom padding. */
    public void setContentPaddingBottom(int pixels) {
        // Kept so that build() and setBehavior can reapply the same bottom padding later.
        keyboardPadding = pixels;
        scroller.setPadding(insetLeft, insetTop, insetRight, insetBottom + pixels);
        spinner.setTranslationY(insetTop);
    }

    /**
     * Stores the declared size and lays the content out at once, so scroll bounds follow before
     * the next layout pass.
     */
    public void setContentSize(int w, int h) {
        final boolean contentChanged = w != content.contentWidth || h != content.contentHeight;
        // During a rescale this marks the content as arrived and requests a layout, so that
        // onLayout can apply the pending position.
        if (rescaling) {
            rescaledContent = true;
            requestLayout();
        }
        content.contentWidth = w;
        content.contentHeight = h;
        // ZScroll lays out the unscaled size and re-clamps its scroll position; platform scrollers
        // are measured and laid out directly below.
        if (scroller instanceof ZScroll) ((ZScroll) scroller).placeContent();
        else {
            // Content is at least the size of the viewport: content 300 px tall in a 500 px
            // viewport is laid out 500 px tall.
            int mw = Math.max(w, scroller.getWidth());
            int mh = Math.max(h, scroller.getHeight());
            content.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY));
            content.layout(0, 0, mw, mh);
            content.requestLayout();
        }
        // Listeners hear only real size changes, and they receive the viewport-floored extents.
        if (contentChanged) {
            for (NshScrollListener l : hostListeners) {
                l.onContentSizeChange(hostContentWidth(), hostContentHeight());
            }
        }
    }

    /**
     * Host-facing metrics in pixels; the content extents never report less than the viewport.
     */
    public int hostViewportWidth()    { return scroller.getWidth(); }
    public int hostContentWidth()     { return Math.max(content.contentWidth, scroller.getWidth()); }
    public int hostViewportHeight()   { return scroller.getHeight(); }
    public int hostContentHeight()    { return Math.max(content.contentHeight, scroller.getHeight()); }

    public int hostScrollX()          { return scroller.getScrollX(); }
    public int hostScrollY()          { return scroller.getScrollY(); }

    /**
     * ZScroll clamps the target and may animate with its own glide. Platform scrollers
     * smooth-scroll when animated and set hostAnimating so that hostStop can end the motion.
     */
    public void hostScrollBy(int dx, int dy, boolean animated) {
        if (scroller instanceof ZScroll) {
            ((ZScroll) scroller).scrollToPx(scroller.getScrollX() + dx, scroller.getScrollY() + dy, animated);
            return;
        }
        if (animated && scroller instanceof ScrollView) {
            hostAnimating = true;
            ((ScrollView) scroller).smoothScrollBy(dx, dy);
            return;
        }
        if (animated && scroller instanceof HorizontalScrollView) {
            hostAnimating = true;
            ((HorizontalScrollView) scroller).smoothScrollBy(dx, dy);
            return;
        }
        // Unanimated platform scroll, which the scroller clamps itself.
        scroller.scrollBy(dx, dy);
    }

    /**
     * Counts as a programmatic scroll. During a rescale the delta only accumulates onto the
     * pending target.
     */
    public void scrollByPx(int dx, int dy) {
        applied++;
        if (rescaling) {
            rescaledX += dx;
            rescaledY += dy;
            return;
        }
        // Any owed distance is added back: if 40 px were clamped earlier and dy is now 10, the
        // target asks for 50 px more.
        int targetX = scroller.getScrollX() + dx + owedX;
        int targetY = scroller.getScrollY() + dy + owedY;
        scroller.scrollTo(targetX, targetY);
        // Bank what the platform clamped, so a later layout can pay it off.
        owedX = targetX - scroller.getScrollX();
        owedY = targetY - scroller.getScrollY();
    }

    /**
     * An absolute target replaces the pending rescale position. ZScroll clamps the target itself,
     * and a platform scroller uses smoothScrollTo when animated.
     */
    public void scrollToPx(int x, int y, boolean animated) {
        applied++;
        if (rescaling) { rescaledX = x; rescaledY = y; return; }
        if (scroller instanceof ZScroll) {
            ((ZScroll) scroller).scrollToPx(x, y, animated);
        } else if (scroller instanceof ScrollView) {
            if (animated) ((ScrollView) scroller).smoothScrollTo(x, y);
            else scroller.scrollTo(x, y);
        } else if (animated) {
            ((HorizontalScrollView) scroller).smoothScrollTo(x, y);
        } else {
            scroller.scrollTo(x, y);
        }
    }

    /** Whether a drag of (dx, dy) would move this box along its axis. */
    public boolean scrolls(float dx, float dy) {
        if (scroller == null || !enabled) return false;
        return horizontal
                ? Math.abs(dx) > Math.abs(dy) && scroller.canScrollHorizontally(dx < 0 ? 1 : -1)
                : Math.abs(dy) > Math.abs(dx) && scroller.canScrollVertically(dy < 0 ? 1 : -1);
    }

    /**
     * Unlike scrolls(), this needs more than the touch slop of room, measured from the child's
     * size plus padding. For example, child 1000, padding 0 and viewport 600 give maxScroll 400;
     * at scrollY 395 with slop 8, an upward drag returns false.
     */
    public boolean canScrollBy(float dx, float dy) {
        if (!enabled || jsBlocked || gateBlocked) return false;
        // More than the touch slop must be left to scroll in the drag's direction.
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (scroller instanceof ScrollView) {
            if (Math.abs(dy) <= Math.abs(dx)) return false;
            ScrollView scroll = (ScrollView) scroller;
            View child = scroll.getChildAt(0);
            int scrollY = scroll.getScrollY();
            // With no child the remaining room works out to zero, so a drag toward the end fails
            // and a drag back depends only on scrollY.
            int maxScroll = child == null ? scrollY
                    : child.getHeight() + scroll.getPaddingTop()
                        + scroll.getPaddingBottom() - scroll.getHeight();
            if (dy < 0) return maxScroll - scrollY > slop && scroll.canScrollVertically(1);
            if (dy > 0) return scrollY > slop && scroll.canScrollVertically(-1);
        } else if (scroller instanceof HorizontalScrollView) {
            if (Math.abs(dx) <= Math.abs(dy)) return false;
            HorizontalScrollView scroll = (HorizontalScrollView) scroller;
            View child = scroll.getChildAt(0);
            int scrollX = scroll.getScrollX();
            int maxScroll = child == null ? scrollX
                    : child.getWidth() + scroll.getPaddingLeft()
                        + scroll.getPaddingRight() - scroll.getWidth();
            if (dx < 0) return maxScroll - scrollX > slop && scroll.canScrollHorizontally(1);
            if (dx > 0) return scrollX > slop && scroll.canScrollHorizontally(-1);
        }
        // A ZScroll, and any drag with no movement along the axis, never counts.
        return false;
    }

    /** Behavior a JS scroll container owns; the insets are in density-independent units. */
    public void setBehavior(boolean paging, float snapInterval, float[] snapOffsets,
            int snapAlignment, float deceleration, boolean enabled, boolean bounces,
            float padTop, float padRight, float padBottom, float padLeft,
            int keyboardDismissMode, boolean pagingSkipsPages) {
        this.paging = paging;
        this.snapInterval = snapInterval;
        this.snapOffsets = snapOffsets;
        this.snapAlignment = snapAlignment;
        this.deceleration = deceleration;
        this.enabled = enabled;
        this.bounces = bounces;
        this.keyboardTaps = keyboardDismissMode;
        this.oneStep = pagingSkipsPages;
        float d = mounter.density;
        insetTop = Math.round(padTop * d);
        insetRight = Math.round(padRight * d);
        insetBottom = Math.round(padBottom * d);
        insetLeft = Math.round(padLeft * d);
        scroller.setOverScrollMode(bounces ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
        scroller.setPadding(insetLeft, insetTop, insetRight, insetBottom + keyboardPadding);
        spinner.setTranslationY(insetTop);
    }

    /**
     * Unpins cells dropped from the list, claims every listed cell in mounter.stickyHosts, then
     * raises and pins the new set.
     */
    public void setSticky(int[] cells, float[] starts, float[] ends) {
        // Cells that stop being sticky drop their pin and, if still ours, their host.
        for (int old : stickyCells) {
            boolean stillHere = false;
            for (int cell : cells) if (cell == old) { stillHere = true; break; }
            View view = mounter.view(old);
            // A dropped cell loses its translation only along this box's current axis.
            if (!stillHere && view != null) {
                if (horizontal) view.setTranslationX(0);
                else view.setTranslationY(0);
            }
            // A dropped cell leaves stickyHosts only while this box still owns it, so a cell
            // claimed by another box stays with that box.
            if (!stillHere && mounter.stickyHosts.get(old) == this) mounter.stickyHosts.remove(old);
            // Every old cell forgets its stored offset, including cells that stay in the list.
            mounter.forgetStickyOffset(old);
        }
        for (int cell : cells) {
            mounter.stickyHosts.put(cell, this);
            mounter.forgetStickyOffset(cell);
        }
        stickyCells = cells;
        stickyStart = starts;
        stickyEnd = ends;
        frontSticky();
        pinSticky();
    }

    /** Raises any sticky cell still behind newer siblings. */
    public void frontSticky() {
        for (int cell : stickyCells) {
            View view = mounter.view(cell);
            if (view == null || view.getParent() != content) continue;
            if (content.indexOfChild(view) != content.getChildCount() - 1) view.bringToFront();
        }
    }

    public boolean hasSticky() { return stickyCells.length > 0; }

    @Override
    public boolean hasOverlappingRendering() { return !decor.hasOuterShadows(); }

    /** Translates every sticky cell to track the scroll, clamped to its range. */
    public void pinSticky() {
        float pos = horizontal ? scroller.getScrollX() : scroller.getScrollY();
        for (int i = 0; i < stickyCells.length; i++) {
            View view = mounter.view(stickyCells[i]);
            if (view == null) continue;

            // The mounter's stored offset for the cell is added to the scroll position before
            // clamping.
            float offset = mounter.stickyOffset(stickyCells[i]) + pos;
            float upper = stickyEnd[i] - stickyStart[i];
            float amount = Math.max(0, Math.min(offset - stickyStart[i], upper));

            if (horizontal) view.setTranslationX(amount);
            else view.setTranslationY(amount);
        }
    }

    public void setZoom(boolean zooms, float min, float max, boolean bounces, boolean pinch, boolean centerContent) {
        minZoom = min;
        maxZoom = max;
        bouncesZoom = bounces;
        this.pinch = pinch;
        this.centerContent = centerContent;
        // Switching zoom on or off needs a new scroller; otherwise an existing ZScroll keeps its
        // scale.
        if (zooms != this.zooms) {
            this.zooms = zooms;
            build();
        } else if (scroller instanceof ZScroll) {
            // Limits changed under an existing scale: pull it back inside them.
            ZScroll zoom = (ZScroll) scroller;
            // The scale is clamped around the viewport centre: scale 3 with a new maximum of 2
            // becomes 2, with the centre point held in place.
            zoom.setScale(Math.max(minZoom, Math.min(maxZoom, zoom.scale)),
                    zoom.getWidth() / 2f, zoom.getHeight() / 2f);
        }
    }

    /**
     * The anchor arrives in dp and is converted to pixels; the call does nothing unless the box
     * zooms.
     */
    public void zoomTo(float scale, boolean hasAnchor, float anchorX, float anchorY, boolean animated) {
        if (!(scroller instanceof ZScroll)) return;
        float d = mounter.density;
        ((ZScroll) scroller).zoomTo(scale, hasAnchor, anchorX * d, anchorY * d, animated);
    }

    public void setRefresh(boolean indicator, float threshold) {
        float inset = indicator ? threshold : 56;
        boolean changed = !(refreshIndicator != indicator && inset == refreshInset);
        refreshIndicator = !indicator;
        refreshThreshold = indicator ? threshold : 64;
        refreshInset = inset;
        if (!changed) return;
        if (indicator) spinner.setVisibility(View.GONE);
        else if (refreshing) {
            spinner.setVisibility(View.VISIBLE);
            spinner.setAlpha(1);
        }
        // Mid-pull the finger owns the pull.
        if (refreshing && !pulling) animatePull(inset * mounter.density, null);
    }

    /**
     * Ending a refresh eases the pull to 0 and hides the spinner only if that animation completes.
     * Starting one shows the spinner when refreshIndicator is set.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == this.refreshing) return;
        this.refreshing = refreshing;
        float d = mounter.density;
        // If a new pull animation cancels this one, the spinner stays as it is.
        if (!refreshing) animatePull(0, () -> spinner.setVisibility(View.GONE));
        else {
            if (refreshIndicator) {
                spinner.setVisibility(View.VISIBLE);
                spinner.setAlpha(1);
            }
            // Host-driven: ease into the inset; a user-driven pull is already there.
            if (!pulling) animatePull(refreshInset * d, null);
        }
    }

    private void pullEnded() {
        // The spinner stays visible while a refresh is running.
        if (!refreshing) spinner.setVisibility(View.GONE);
    }

    // --- pull --------------------------------------------------------------------

    /** Animates the pull to {@code to}; {@code end} runs only if the animation was not cancelled. */
    private void animatePull(float to, Runnable end) {
        // Cancelling the previous animator keeps two animators from writing pull at once, and
        // suppresses its end callback.
        if (pullAnimation != null) pullAnimation.cancel();
        // The animation starts from the current pull, so the motion is continuous from wherever a
        // drag or earlier animation left it.
        ValueAnimator animator = ValueAnimator.ofFloat(pull, to);
        animator.setDuration(250);
        animator.addUpdateListener(a -> setPull((Float) a.getAnimatedValue()));
        if (end != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) end.run();
                }
            });
        }
        pullAnimation = animator;
        animator.start();
    }

    /**
     * The scroller slides down by the pull, and the spinner sits centred in the gap: a 100 px pull
     * with a 77 px spinner puts the spinner at 11.5 px.
     */
    private void setPull(float pull) {
        // Repeated values, such as the animator's first frame, cause no translation and no mounter
        // report.
        if (pull == this.pull) return;
        this.pull = pull;
        scroller.setTranslationY(pull);
        spinner.setTranslationY(Math.max(0, pull / 2 - spinner.getHeight() / 2f));
        // The mounter hears the pull in dp.
        mounter.pull(id, pull / mounter.density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A pull can take over only on a move, with no refresh running and the box at the top of a
        // vertical, non-zooming scroll.
        if (refreshing || !canPull() || ev.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        int index = ev.findPointerIndex(startPointer);
        if (index < 0) return false;
        // The tracked finger must travel down by more than the slop; upward or sideways moves are
        // left to the scroller and the children.
        if (ev.getY(index) - startY <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) return false;
        if (pullAnimation != null) pullAnimation.cancel();
        // A running pull animation is cancelled, and the finger continues from the pull it had
        // reached.
        pullBase = pull;
        pulling = true;
        // startY is reset to the takeover point, so the pull does not jump by the slop distance.
        startY = ev.getY(index);
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Receives events only after onInterceptTouchEvent has claimed the gesture and set
        // pulling.
        if (!pulling) return false;
        float d = mounter.density;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int index = ev.findPointerIndex(startPointer);
            if (index < 0) return true;
            // The content follows the finger at half its travel.
            setPull(Math.max(0, (ev.getY(index) - startY) * 0.5f + pullBase));
            if (refreshIndicator) {
                spinner.setVisibility(View.VISIBLE);
                // Alpha grows with the pull: a threshold of 64 dp at density 2 is 128 px, so a 64
                // px pull shows the spinner at half alpha.
                spinner.setAlpha(Math.min(1, pull / (refreshThreshold * d)));
            }
            return true;
        }
        // Pointer down and pointer up are consumed without changing the pull.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) return true;
        pulling = false;
        // REFRESH fires when the release point is at or past the threshold.
        if (pull >= refreshThreshold * d) mounter.event(id, Native.REFRESH);
        // While refreshing, the pull is left in place; otherwise it eases back to 0 and the
        // spinner hides once that finishes.
        if (!refreshing) animatePull(0, this::pullEnded);
        return true;
    }

    /**
     * Horizontal platform scroller that sends flings through the box's snap logic and reports each
     * touch phase back to the box.
     */
    public final class HScroll extends HorizontalScrollView {
        public HScroll(Context c) { super(c); }

        @Override
        public void fling(int velocityX) {
            // The box's fling returns false when nothing snaps, and only then does the platform
            // fling run.
            if (!ScrollBox.this.fling(velocityX)) super.fling(velocityX);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            frames++;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Touches blocked by the box flags are never intercepted.
            return enabled && !jsBlocked && !gateBlocked && super.onInterceptTouchEvent(ev);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!enabled || jsBlocked || gateBlocked) return false;
            // ended is computed before super.onTouchEvent, and released() runs after it, so any
            // fling the platform starts on UP has already set flung.
            boolean ended = beforeTouch(ev);
            boolean handled = super.onTouchEvent(ev);
            if (ended) released();
            else beginDragAtEdge(ev);
            return handled;
        }

        /**
         * Calls the platform fling directly with zero velocity, skipping the snap override.
         */
        public void stop() {
            super.fling(0);
        }
    }

    /**
     * Vertical counterpart of HScroll that also yields moves to the mounter's gate.
     */
    public final class VScroll extends ScrollView {
        /**
         * Y of the last ACTION_DOWN, compared with later moves for the gate check.
         */
        private float downY;
        public VScroll(Context c) { super(c); }

        @Override
        public void fling(int velocityY) {
            if (!ScrollBox.this.fling(velocityY)) super.fling(velocityY);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            frames++;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!enabled || jsBlocked || gateBlocked) return false;
            // A move is not intercepted when a gate surrounds this box, the gate is active or the
            // finger is moving up, and the box has no slop of room left in that direction.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
            else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    && mounter.gateAround(ScrollBox.this)
                    && (mounter.gateActive() || ev.getY() < downY)
                    && !canScrollBy(0, ev.getY() - downY)) return false;
            return super.onInterceptTouchEvent(ev);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!enabled || jsBlocked || gateBlocked) return false;
            boolean ended = beforeTouch(ev);
            boolean handled = super.onTouchEvent(ev);
            if (ended) released();
            else beginDragAtEdge(ev);
            return handled;
        }

        public void stop() {
            // A zero-velocity fling ends a running glide.
            super.fling(0);
        }
    }

    // --- drag --------------------------------------------------------------------

    private float startX, startY;
    /**
     * True on every event except UP and CANCEL; settled, beginDragAtEdge and the scroll listener
     * read it.
     */
    private boolean touching;
    /**
     * Set by any fling or by a release snap, and cleared when a press ends.
     */
    private boolean flung;
    /**
     * Pointer id from ACTION_DOWN, used so that slop tests track the first finger.
     */
    private int startPointer;

    /**
     * Runs before the children and inner scrollers see the event. It records touch state, decides
     * tap dismissal at down, hides the keyboard after a vertical move past the slop when
     * dismissMode is set, and either feeds the scroller directly or dispatches normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture drops any clamped scroll still owed and any drag state.
            owedX = owedY = 0;
            dragging = false;
            tapMode = tapMode(ev);
            // Mode 0 swallows the whole gesture into the scroller, so no child reacts to it.
            swallowing = tapMode == 0;
        }
        else if (action == MotionEvent.ACTION_MOVE && dismissMode != 0
                && Math.abs(ev.getY() - startY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            hideKeyboard();
        }
        // The start point and pointer id anchor the slop tests in beginDragAtEdge,
        // onInterceptTouchEvent and the dismiss check.
        if (action == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
            startY = ev.getY();
            startPointer = ev.getPointerId(0);
        }
        boolean handled;
        if (swallowing) {
            // The copy is shifted into the scroller's coordinates, including its pull translation,
            // and goes straight to the scroller's onTouchEvent without child dispatch; the copy is
            // recycled after use.
            MotionEvent child = MotionEvent.obtain(ev);
            child.offsetLocation(-scroller.getLeft() - scroller.getTranslationX(),
                    -scroller.getTop() - scroller.getTranslationY());
            scroller.onTouchEvent(child);
            child.recycle();
            handled = true;
        } else {
            handled = super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = handled ? ev.getDownTime() : -1;
        }

        // A tap that never dragged hides the keyboard. In mode 0 it always does; otherwise it does
        // only when no clickable, long-clickable, input or seek bar view lies under the finger.
        if (action == MotionEvent.ACTION_UP && tapMode >= 0 && !dragging
                && (tapMode == 0 || !handlesTap(this, ev.getX(), ev.getY()))) hideKeyboard();

        // Gesture-scoped modes are reset after UP or CANCEL.
        if (!touching) { swallowing = false; tapMode = -1; }
        return handled;
    }

    private boolean beforeTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean ended = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (ended) flung = false;
        return ended;
    }

    /** The press ended: snap if nothing flung, then report the drag's end and any momentum. */
    private void released() {
        if (!dragging) return;
        // A slow release on a snapping box still snaps with zero velocity, and is treated as flung
        // so that momentum events follow.
        if (!flung && snaps()) { snap(0); flung = true; }
        // End of drag.
        emit(Native.SCROLL_DRAG_END);
        if (flung) {
            momentum = true;
            removeCallbacks(settled);
            // The debounce restarts, so settled() emits MOMENTUM_END once the motion has stopped.
            postDelayed(settled, 120);
            // Momentum begins.
            emit(Native.MOMENTUM_START);
        }
    }

    /** Starts a drag past the slop along the axis when the scroller itself cannot move that way. */
    private void beginDragAtEdge(MotionEvent ev) {
        if (!touching || dragging || swallowing) return;
        int index = ev.findPointerIndex(startPointer);
        if (index < 0) return;
        float dx = ev.getX(index) - startX;
        float dy = ev.getY(index) - startY;
        float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        boolean alongAxis = horizontal
                ? Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)
                : Math.abs(dy) > slop && Math.abs(dy) > Math.abs(dx);
        if (!alongAxis) return;
        if (!canScrollBy(dx, dy)) {
            beginDrag();
            removeCallbacks(settled);
            postDelayed(settled, 120);
        }
    }

    private boolean canPull() {
        // Pull-to-refresh needs a vertical, non-zooming box, the 0x10 event bit and a scroll
        // position of exactly 0.
        return !horizontal && !zooms && (events & 0x10L) != 0 && scroller.getScrollY() == 0;
    }

    /** How a tap outside any input treats a raised keyboard; -1 leaves it alone. */
    private int tapMode(MotionEvent ev) {
        if (mounter.focusedInput() == null || inputAt(this, ev.getX(), ev.getY())) return -1;
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ScrollBox && ((ScrollBox) parent).keyboardTaps != 1) return -1;
        }
        if (keyboardTaps == 1) return -1;
        return keyboardTaps;
    }

    /**
     * Calls mounter.cancelTouches, closes any running momentum with MOMENTUM_END, then emits
     * SCROLL_DRAG_START.
     */
    private void beginDrag() {
        dragging = true;
        mounter.cancelTouches();
        // Momentum ends.
        if (momentum) emit(Native.MOMENTUM_END);
        momentum = false;
        // Start of drag.
        emit(Native.SCROLL_DRAG_START);
    }

    /**
     * Takes the window token from the window's focused view or, failing that, from the mounter's
     * focused input, then moves focus to mounter.host.
     */
    private void hideKeyboard() {
        View keyboard = getRootView().findFocus();
        if (keyboard == null) keyboard = mounter.focusedInput();
        if (keyboard == null) return;
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keyboard.getWindowToken(), 0);
        mounter.host.requestFocus();
    }

    /**
     * Walks children from the topmost down and recurses into visible groups under the point; it
     * reports whether an InputBox lies there.
     */
    private static boolean inputAt(ViewGroup group, float x, float y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            float ox = localX(group, child, x), oy = localY(group, child, y);
            if (ox < 0 || oy < 0 || ox >= child.getWidth() || oy >= child.getHeight()) continue;
            if (child instanceof InputBox) return true;
            if (child instanceof ViewGroup && inputAt((ViewGroup) child, ox, oy)) return true;
        }
        return false;
    }

    /**
     * Returns the topmost visible child that contains the point, or null.
     */
    private static View childAt(ViewGroup group, float x, float y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            float ox = localX(group, child, x), oy = localY(group, child, y);
            if (ox >= 0 && oy >= 0 && ox < child.getWidth() && oy < child.getHeight()) return child;
        }
        return null;
    }

    /** Whether some view under the point would handle a tap itself. */
    private static boolean handlesTap(ViewGroup group, float x, float y) {
        // Only the topmost child under the point is followed at each level, so a handler covered
        // by a sibling is not found.
        View child = childAt(group, x, y);
        if (child == null) return false;
        if (child.isClickable() || child.isLongClickable()
                || child instanceof InputBox || child instanceof SeekBar) return true;
        return child instanceof ViewGroup && handlesTap((ViewGroup) child,
                localX(group, child, x), localY(group, child, y));
    }

    // Translation counts: a pinned sticky cell is hit where it paints.
    private static float localX(ViewGroup group, View child, float x) {
        // For example, x 50 in a group scrolled by 200 hits a child at left 220 with translation
        // 10 at local x 20.
        return x + group.getScrollX() - child.getLeft() - child.getTranslationX();
    }

    private static float localY(ViewGroup group, View child, float y) {
        return y + group.getScrollY() - child.getTop() - child.getTranslationY();
    }

    // --- sheet hosting -----------------------------------------------------------

    public void hostStop() {
        if (!momentum && !hostAnimating) return;
        hostAnimating = false;
        if (scroller instanceof ZScroll) ((ZScroll) scroller).stop();
        else for (int i = 0; i < 2; i++) {
            if (scroller instanceof ScrollView) ((ScrollView) scroller).smoothScrollBy(0, 0);
            else if (scroller instanceof HorizontalScrollView) ((HorizontalScrollView) scroller).smoothScrollBy(0, 0);
        }
        if (momentum) {
            momentum = false;
            emit(Native.MOMENTUM_END);
        }
    }

    // --- snapping ----------------------------------------------------------------

    private boolean snaps() {
        // Any one of paging, a positive interval or explicit offsets turns snapping on.
        return paging || snapInterval > 0 || snapOffsets.length > 0;
    }

    /** Pixels/second along the scroll axis; true when the fling became a snap. */
    private boolean fling(int velocity) {
        // Every fling marks the release as flung, even one that falls through to the platform
        // fling.
        flung = true;
        if (!snaps()) return false;
        snap(velocity);
        return true;
    }

    /**
     * Works in dp: it reads the position, viewport and padded content length, projects where the
     * fling would coast to, and smooth-scrolls to the chosen stop. A ZScroll is left alone.
     */
    private void snap(int velocity) {
        if (scroller instanceof ZScroll) return;
        float d = mounter.density;
        float scrollValue = (horizontal ? scroller.getScrollX() : scroller.getScrollY()) / d;
        float range = (horizontal ? scroller.getWidth() : scroller.getHeight()) / d;
        float contentLength = horizontal
                ? (content.getWidth() + scroller.getPaddingLeft() + scroller.getPaddingRight()) / d
                : (content.getHeight() + scroller.getPaddingTop() + scroller.getPaddingBottom()) / d;
        // Velocity per millisecond.
        float v = velocity / d / 1000;
        // The projected distance is v·d/(1−d): at 2 dp/ms, damping 0.99 gives 198 dp and 0.998
        // gives 998 dp.
        float damping = deceleration > 0 ? deceleration
                : snapInterval > 0 || snapOffsets.length > 0 ? 0.99f : 0.998f;
        float dest = snapTarget(scrollValue, scrollValue + v * damping / (1 - damping), v, range, contentLength);
        if (scroller instanceof ScrollView) ((ScrollView) scroller).smoothScrollTo(0, Math.round(dest * d));
        else ((HorizontalScrollView) scroller).smoothScrollTo(Math.round(dest * d), 0);
    }

    /** The snap point a release settles on, in the direction it is going. */
    private float snapTarget(float pos, float reached, float v, float range, float contentLength) {
        // max is the farthest scroll position; every stop is clamped into 0 to max.
        float max = Math.max(0, contentLength - range);
        float[] points;
        if (snapInterval > 0) {
            // For example, viewport 400, interval 100 and alignment 1 give an inset of 150, so
            // stop i lies at i·100−150, clamped into range.
            float inset = snapAlignment == 1 ? (range - snapInterval) / 2
                    : snapAlignment == 2 ? range - snapInterval : 0;
            // The count reaches one interval past max; that last stop clamps onto max, so the end
            // is always reachable.
            int count = (int) Math.max(0, Math.ceil((max + inset) / snapInterval));
            points = new float[count + 1];
            for (int i = 0; i <= count; i++) {
                points[i] = Math.max(0, Math.min(max, i * snapInterval - inset));
            }
        } else if (snapOffsets.length > 0) {
            points = new float[snapOffsets.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = Math.max(0, Math.min(max, snapOffsets[i]));
            }
        } else {
            // At least 1, so an empty viewport cannot divide into NaN.
            float page = Math.max(1, range);
            // Pages are viewport-sized: content 1000 in a 400 viewport gives max 600 and stops at
            // 0, 400 and 600.
            int count = (int) Math.ceil(max / page);
            points = new float[count + 1];
            for (int i = 0; i <= count; i++) points[i] = Math.min(max, i * page);
        }
        // One-step and plain paging move one stop from where the release began;
        // otherwise the stop is chosen around where the fling would reach.
        boolean followsDistance = oneStep || paging && snapInterval <= 0 && snapOffsets.length == 0;
        float point = followsDistance ? pos : reached;
        Float best = null;
        // A velocity beyond ±0.3 dp/ms picks the next stop in that direction, and a slower release
        // takes the nearest stop. With the half-pixel tolerance, a step snap needs a stop strictly
        // past pos, while a coasting snap accepts the first stop at or just beyond reached.
        if (v > 0.3f) {
            for (float stop : points) {
                if (followsDistance ? stop > point + 0.5f : stop >= point - 0.5f) { best = stop; break; }
            }
        } else if (v < -0.3f) {
            for (int i = points.length - 1; i >= 0; i--) {
                if (followsDistance ? points[i] < point - 0.5f : points[i] <= point + 0.5f) { best = points[i]; break; }
            }
        } else {
            for (float stop : points) {
                if (best == null || Math.abs(stop - point) < Math.abs(best - point)) best = stop;
            }
        }
        if (best != null) return best;
        // With no stop ahead in the moving direction, the result is the end of the range in that
        // direction.
        return v > 0 ? max : 0;
    }

    // --- rescale -----------------------------------------------------------------

    /** Scales the scroll position by {@code ratio}; it is applied once the new content is laid out. */
    public void rescale(float ratio) {
        rescaledX = Math.round((rescaling ? rescaledX : scroller.getScrollX() + owedX) * ratio);
        rescaledY = Math.round((rescaling ? rescaledY : scroller.getScrollY() + owedY) * ratio);
        rescaling = true;
        rescaledContent = false;
        owedX = owedY = 0;
        // The pending settle is cancelled and motion stopped, so no scroll end fires against the
        // old grid.
        removeCallbacks(settled);
        stopMotion();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!rescaling || !rescaledContent) return;
        if (scroller instanceof ZScroll) ((ZScroll) scroller).scrollToPx(rescaledX, rescaledY, false);
        else scroller.scrollTo(rescaledX, rescaledY);
        stopMotion();
        rescaling = false;
        pinSticky();
        mounter.scroll(id, scroller.getScrollX() / mounter.density,
                scroller.getScrollY() / mounter.density, applied);
        // The settle debounce is restarted, so a scroll end follows the rescale.
        postDelayed(settled, 120);
    }

    private void stopMotion() {
        if (scroller instanceof ZScroll) ((ZScroll) scroller).stop();
        else if (scroller instanceof VScroll) ((VScroll) scroller).stop();
        else if (scroller instanceof HScroll) ((HScroll) scroller).stop();
    }

    /**
     * Retries owed scroll after a layout; whatever is still clamped stays owed. It is skipped
     * while rescaling, because the pending position replaces it.
     */
    private void payOwed() {
        if (rescaling || (owedX == 0 && owedY == 0)) return;
        int targetX = scroller.getScrollX() + owedX;
        int targetY = scroller.getScrollY() + owedY;
        scroller.scrollTo(targetX, targetY);
        owedX = targetX - scroller.getScrollX();
        owedY = targetY - scroller.getScrollY();
    }

    /** Runs once the scroll has been still for the debounce; waits while a finger is down. */
    private void settled() {
        if (unmounted) return;
        // Any host animation is assumed over once the debounce fires.
        hostAnimating = false;
        if (touching) {
            // With a finger down, the check is postponed in 120 ms steps until the finger lifts.
            postDelayed(settled, 120);
            return;
        }

        // MOMENTUM_END is sent before SCROLL_END, and SCROLL_END carries the position in dp.
        if (momentum) { momentum = false; emit(Native.MOMENTUM_END); }
        mounter.scrollEnded(id);
        mounter.event(id, Native.SCROLL_END, null, 0,
                scroller.getScrollX() / mounter.density,
                scroller.getScrollY() / mounter.density);
    }

    /**
     * Brings {@code view} and {@code margin} around it into the viewport. A vertical
     * scroller moves along with {@code animator} and returns true; otherwise it jumps.
     */
    public boolean reveal(View view, int margin, ValueAnimator animator) {
        // The rect is the view grown by margin above and below, mapped into scroller coordinates.
        Rect rect = new Rect(0, -margin, view.getWidth(), view.getHeight() + margin);
        scroller.offsetDescendantRectToMyCoords(view, rect);
        int scrollY = scroller.getScrollY();
        int visibleBottom = scroller.getHeight() + scrollY - scroller.getPaddingBottom();
        // Picks the smallest move that brings the bottom into view without pushing the top past
        // the top edge, or scrolls up to the top. For example, in an 800 px viewport at scroll 0,
        // a rect from 700 to 900 gives 100, and one from 50 to 1000 gives 50.
        int delta = rect.bottom > visibleBottom
                ? Math.min(rect.bottom - visibleBottom, rect.top - scrollY)
                : Math.min(0, rect.top - scrollY);
        if (delta == 0) return false;
        // A horizontal or zooming scroller jumps at once, and the caller's animator is not used.
        if (!(scroller instanceof ScrollView)) {
            scroller.scrollBy(0, delta);
            return false;
        }
        int scrollX = scroller.getScrollX();
        // Each frame sets scrollY to the starting value plus the animated value times delta, so
        // the caller's animator drives the move and its values set the progress.
        animator.addUpdateListener(a ->
                scroller.scrollTo(scrollX, Math.round((Float) a.getAnimatedValue() * delta) + scrollY));
        return true;
    }

    public void unmount() {
        // Pending settles are removed and later ones do nothing, so no events fire after unmount.
        unmounted = true;
        removeCallbacks(settled);
    }

    // --- zoom (ZScroll) ------------------------------------------------------

    public final class ZScroll extends FrameLayout {
        /** Applied to the content as a matrix: layout never runs per frame. */
        float scale = 1;

        // Unclamped while the fingers are down; rubber() maps it to the shown scale.
        private float rawScale = 1;

        /**
         * lastX and lastY hold the previous focus for pan deltas and the focus used by zoomBack;
         * downX and downY hold the focus at touch-down for the slop test.
         */
        private float lastX, lastY, downX, downY;
        /**
         * onDoubleTap fires while the second tap's DOWN goes through the detector, just before the
         * switch in track handles that same DOWN and runs zoomAtTap.
         */
        private float tapX, tapY;
        private boolean panning, doubleTapped;

        /**
         * OverScroller for flings, spring-backs and animated scrolls; computeScroll advances it
         * each frame.
         */
        private final OverScroller glide;
        /**
         * Obtained lazily on the first tracked event and recycled in release.
         */
        private VelocityTracker velocity;
        private final ScaleGestureDetector detector;
        private final GestureDetector taps;
        private final int slop, minFling, maxFling;

        /**
         * The one running zoom animation; stop() cancels it and clears it.
         */
        private ValueAnimator zoomAnimation;

        public ZScroll(Context context) {
            super(context);
            ViewConfiguration config = ViewConfiguration.get(context);
            slop = config.getScaledTouchSlop();
            minFling = config.getScaledMinimumFlingVelocity();
            maxFling = config.getScaledMaximumFlingVelocity();
            glide = new OverScroller(context);

            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Refusing the scale begin turns pinching off when pinch is false.
                    if (!pinch) return false;
                    stop();
                    // The raw scale is synced to the shown scale, so a new pinch continues from
                    // what is on screen.
                    rawScale = scale;
                    startPan();
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The factor multiplies the unclamped raw scale, and rubber maps it to the
                    // scale shown around the fingers' focus.
                    rawScale *= detector.getScaleFactor();
                    setScale(rubber(rawScale), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            // Keeps a one-finger drag a drag.
            detector.setQuickScaleEnabled(false);

            taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down lets the detector follow the sequence and recognise
                    // double taps.
                    return true;
                }
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!pinch) return false;
                    tapX = e.getX();
                    tapY = e.getY();
                    doubleTapped = true;
                    return true;
                }
            });
        }

        /** Resistance past a limit when bouncing; a hard stop otherwise. */
        private float rubber(float value) {
            if (value > maxZoom) {
                return !bouncesZoom ? maxZoom : maxZoom * (float) Math.pow(value / maxZoom, 0.35);
            }
            if (value < minZoom) {
                return !bouncesZoom ? minZoom : minZoom * (float) Math.pow(value / minZoom, 0.35);
            }
            return value;
        }

        private void startPan() {
            panning = true;
            // Once panning, the parent may no longer intercept the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        private void stop() {
            // Ends a fling, spring-back or animated scroll, and cancels any zoom animation.
            if (!glide.isFinished()) glide.forceFinished(true);
            if (zoomAnimation != null) {
                zoomAnimation.cancel();
                zoomAnimation = null;
            }
        }

        /**
         * Lays out the new content size and re-clamps the scroll position into the new bounds.
         */
        public void placeContent() {
            measureContent();
            layoutContent();
            scrollTo(clamp(getScrollX(), maxX()),
                    clamp(getScrollY(), maxY()));
        }

        /** Average position of the fingers still down, along x or y. */
        private float focus(MotionEvent ev, boolean horizontal) {
            // The lifting pointer still appears in a POINTER_UP event, so it is left out of the
            // average.
            int lifted = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
            float sum = 0;
            int count = 0;
            for (int i = 0; i < ev.getPointerCount(); i++) {
                if (i == lifted) continue;
                sum += horizontal ? ev.getX(i) : ev.getY(i);
                count++;
            }
            // The average is 0 when no pointer remains.
            return count > 0 ? sum / count : 0;
        }

        private int clamp(int value, int max) {
            return Math.max(0, Math.min(max, value));
        }

        private int maxY() {
            // Scaled content height plus padding, minus the viewport, floored at 0.
            return (int) Math.max(0, getPaddingTop() + contentHeight() + getPaddingBottom() - getHeight());
        }

        private float contentHeight() {
            return content.contentHeight * scale;
        }

        private int maxX() {
            return (int) Math.max(0, getPaddingLeft() + contentWidth() + getPaddingRight() - getWidth());
        }

        private float contentWidth() {
            return content.contentWidth * scale;
        }

        /**
         * Always measured at the unscaled size; scaling happens only through the view transform in
         * apply().
         */
        private void measureContent() {
            content.measure(
                    MeasureSpec.makeMeasureSpec(content.contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(content.contentHeight, MeasureSpec.EXACTLY));
        }

        private void layoutContent() {
            int left = getPaddingLeft(), top = getPaddingTop();
            content.layout(left, top, left + content.contentWidth, top + content.contentHeight);
            apply();
        }

        /**
         * A zero pivot makes the scale grow from the content's top-left, and the translation adds
         * any centering slack.
         */
        private void apply() {
            content.setPivotX(0);
            content.setPivotY(0);
            content.setScaleX(scale);
            content.setScaleY(scale);
            content.setTranslationX(offsetX(scale));
            content.setTranslationY(offsetY(scale));
        }

        /** Centering offset of content narrower than the viewport at {@code scale}. */
        private float offsetX(float scale) {
            // For example, width 400 with no padding and content 200 at scale 1 leaves 200 of
            // slack, so the offset is 100 when centering.
            float inset = getWidth() - getPaddingLeft() - getPaddingRight();
            float slack = inset - content.contentWidth * scale;
            return centerContent ? Math.max(0, slack / 2) : 0;
        }

        private float offsetY(float scale) {
            float inset = getHeight() - getPaddingTop() - getPaddingBottom();
            float slack = inset - content.contentHeight * scale;
            return centerContent ? Math.max(0, slack / 2) : 0;
        }

        /**
         * Sets the scale and scrolls so that content point (anchorX, anchorY)
         * sits under view point (focusX, focusY).
         */
        private void place(float scale, float anchorX, float anchorY, float focusX, float focusY) {
            // Example: anchor 100 at scale 2 with padding and offset 0 under focus 50 scrolls to
            // 150, clamped into range.
            boolean changed = scale != this.scale;
            this.scale = scale;
            apply();
            int x = Math.round(anchorX * scale + getPaddingLeft() + offsetX(scale) - focusX);
            int y = Math.round(anchorY * scale + getPaddingTop() + offsetY(scale) - focusY);
            int oldX = getScrollX(), oldY = getScrollY();
            scrollTo(clamp(x, maxX()), clamp(y, maxY()));
            if (changed) {
                mounter.zoom(id, scale);
                // An unchanged position fires no scroll change, so report it here.
                if (oldX == getScrollX() && oldY == getScrollY()) {
                    mounter.scroll(id, getScrollX() / mounter.density, getScrollY() / mounter.density, applied);
                }
            }
        }

        public void setScale(float value, float focusX, float focusY) {
            // The content point under the focus is computed at the old scale, then kept under the
            // focus at the new scale.
            place(value, (getScrollX() + focusX - getPaddingLeft() - offsetX(scale)) / scale,
                    (getScrollY() + focusY - getPaddingTop() - offsetY(scale)) / scale, focusX, focusY);
        }

        @Override
        public void computeScroll() {
            // Each frame moves to the glide's position and asks for another frame until the glide
            // finishes.
            if (glide.computeScrollOffset()) {
                scrollTo(glide.getCurrX(), glide.getCurrY());
                postInvalidateOnAnimation();
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Intercepts once track() reports a pan, taking the gesture from the children.
            return enabled && !jsBlocked && !gateBlocked && track(ev);
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The content is always placed at the padding with its unscaled size, and the
            // transform is reapplied.
            layoutContent();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full size it is offered.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            measureContent();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!enabled || jsBlocked || gateBlocked) return false;
            boolean ended = beforeTouch(ev);
            int action = ev.getActionMasked();
            // DOWN is skipped because onInterceptTouchEvent has already fed it to track, so no
            // event reaches the detectors twice.
            if (action != MotionEvent.ACTION_DOWN) track(ev);
            if (ended) {
                if (action == MotionEvent.ACTION_UP) release();
                else {
                    // CANCEL: no momentum, only the return into the zoom limits.
                    panning = false;
                    // A cancel only brings an out-of-range zoom back; it never flings.
                    if (scale > maxZoom || scale < minZoom) zoomBack();
                }
                // released() then reports the drag end and any momentum to the box.
                released();
            }
            // Every event is consumed.
            return true;
        }

        /** Feeds the detectors and pans; returns whether the gesture is a pan. */
        private boolean track(MotionEvent ev) {
            // The tracker sees every event, including ones that do not pan, so the release
            // velocity covers the whole gesture.
            if (velocity == null) velocity = VelocityTracker.obtain();
            velocity.addMovement(ev);
            detector.onTouchEvent(ev);
            taps.onTouchEvent(ev);

            float x = focus(ev, true);
            float y = focus(ev, false);

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // A touch that stops a glide takes the finger directly.
                    boolean stopping = !glide.isFinished();
                    stop();
                    // A touch that stops a glide pans immediately, without waiting for the slop.
                    panning = stopping;
                    downX = lastX = x;
                    downY = lastY = y;
                    if (doubleTapped) {
                        doubleTapped = false;
                        panning = false;
                        zoomAtTap(tapX, tapY);
                    }
                    // When zoomed in with room to pan, the parent is told from the first event not
                    // to steal the gesture.
                    if (scale > minZoom && (maxX() > 0 || maxY() > 0)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // Re-anchor, or the next move jumps by the change in the average.
                    lastX = x;
                    lastY = y;
                    // A second finger starts a pan right away when pinching is allowed.
                    if (pinch && ev.getPointerCount() > 1) startPan();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!panning) {
                        // Slop counts on an axis only when there is room to scroll or bouncing is
                        // on; a pan also needs some scrollable range or a scale other than 1.
                        boolean pastSlop = Math.abs(x - downX) > slop && (maxX() > 0 || bounces)
                                || Math.abs(y - downY) > slop && (maxY() > 0 || bounces);
                        if (pastSlop && (maxX() > 0 || maxY() > 0 || scale != 1)) {
                            startPan();
                            lastX = x;
                            lastY = y;
                        }
                    }
                    if (panning) {
                        // Previous minus current: a finger moving right scrolls the content left.
                        panBy(lastX - x, lastY - y);
                        lastX = x;
                        lastY = y;
                    }
                    break;
            }
            return panning;
        }

        private void release() {
            panning = false;
            float vx, vy;
            if (velocity != null) {
                // Velocity in px/s, capped at the platform maximum.
                velocity.computeCurrentVelocity(1000, maxFling);
                vx = velocity.getXVelocity();
                vy = velocity.getYVelocity();
                velocity.recycle();
                velocity = null;
            } else {
                vx = 0;
                vy = 0;
            }

            // An out-of-range zoom is eased back first, and the pan velocity is dropped.
            if (scale > maxZoom || scale < minZoom) {
                zoomBack();
                return;
            }
            int x = getScrollX(), y = getScrollY();
            int maxX = maxX(), maxY = maxY();
            // Past an edge: spring back instead of flinging.
            if (x < 0 || y < 0 || x > maxX || y > maxY) {
                glide.springBack(x, y, 0, maxX, 0, maxY);
                postInvalidateOnAnimation();
                return;
            }
            if (Math.hypot(vx, vy) > minFling) {
                // When bouncing, a fling may overshoot by 48 dp before the OverScroller pulls it
                // back.
                int over = bounces ? Math.round(mounter.density * 48) : 0;
                glide.fling(x, y, Math.round(-vx), Math.round(-vy), 0, maxX, 0, maxY, over, over);
                // Marks the release as flung, so released() starts momentum events.
                flung = true;
                postInvalidateOnAnimation();
            }
        }

        private void panBy(float dx, float dy) {
            int x = getScrollX(), y = getScrollY();
            // Each axis is resisted separately against its own range.
            int nx = Math.round(resist(x, dx, maxX())) + x;
            int ny = Math.round(resist(y, dy, maxY())) + y;
            scrollTo(nx, ny);
        }

        /** The part of {@code delta} applied at {@code at}: halved past an edge when bouncing, clamped otherwise. */
        private float resist(int at, float delta, int max) {
            // For example, at 10 with delta −30: bouncing applies −15 and reaches −5, while
            // without bouncing the move is clamped to −10 and stops at 0. The whole delta is
            // halved, not just the part past the edge.
            if (at + delta >= 0 && at + delta <= max) return delta;
            if (!bounces) return Math.max(0, Math.min(max, at + delta)) - at;
            return delta / 2;
        }

        public void scrollToPx(int x, int y, boolean animated) {
            // Stops any glide or zoom animation first, so the new target is not overwritten.
            stop();
            int toX = clamp(x, maxX());
            int toY = clamp(y, maxY());
            if (animated) {
                // Animated scrolls run 300 ms through the glide and computeScroll.
                glide.startScroll(getScrollX(), getScrollY(), toX - getScrollX(), toY - getScrollY(), 300);
                postInvalidateOnAnimation();
                return;
            }
            scrollTo(toX, toY);
        }

        public void zoomTo(float targetScale, boolean hasAnchor, float anchorX, float anchorY, boolean animated) {
            stop();
            // The target scale is clamped into the limits.
            float toScale = Math.max(minZoom, Math.min(maxZoom, targetScale));
            float cx = getWidth() / 2f, cy = getHeight() / 2f;

            // Without a given anchor, the content point now at the viewport centre is kept; either
            // way the anchor ends at the centre.
            float ax = (getScrollX() + cx - getPaddingLeft() - offsetX(scale)) / scale;
            float ay = (getScrollY() + cy - getPaddingTop() - offsetY(scale)) / scale;
            float start = scale;
            float toX = hasAnchor ? anchorX : ax;
            float toY = hasAnchor ? anchorY : ay;

            if (!animated) {
                // Unanimated zooms place the final scale and anchor at once.
                place(toScale, toX, toY, cx, cy);
                return;
            }

            zoomAnimation = ValueAnimator.ofFloat(0, 1);
            zoomAnimation.setDuration(300);
            zoomAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
            zoomAnimation.addUpdateListener(a -> {
                float t = (Float) a.getAnimatedValue();
                // Each frame passes the animated value t to MiscUtils.scaleOffset for the scale
                // and for both anchor coordinates, then places the result at the viewport centre.
                place(
                        MiscUtils.scaleOffset(toScale, start, t, start),
                        MiscUtils.scaleOffset(toX, ax, t, ax),
                        MiscUtils.scaleOffset(toY, ay, t, ay),
                        cx, cy);
            });
            zoomAnimation.start();
        }

        /** Double tap: zooms in to twice the minimum, or back out to the minimum. */
        private void zoomAtTap(float x, float y) {
            // For example, with min 1 and max 3, a tap at 1 zooms to 2 and a tap at 1.5 returns to
            // 1; with max 1.5, a tap at 1 goes to 1.5.
            float to = scale > minZoom + 0.01f ? minZoom : Math.min(maxZoom, minZoom * 2);
            // With minZoom equal to maxZoom there is nothing to do.
            if (to == scale) return;

            // The content point under the tap is computed at the current scale and stays under the
            // tap throughout.
            float anchorX = (getScrollX() + x - getPaddingLeft() - offsetX(scale)) / scale;
            float anchorY = (getScrollY() + y - getPaddingTop() - offsetY(scale)) / scale;
            float start = scale;

            stop();

            zoomAnimation = ValueAnimator.ofFloat(0, 1);
            zoomAnimation.setDuration(300);
            zoomAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
            zoomAnimation.addUpdateListener(a -> place(
                    MiscUtils.scaleOffset(to, start, (Float) a.getAnimatedValue(), start),
                    anchorX, anchorY, x, y));
            zoomAnimation.start();
        }

        /** Eases an out-of-range scale back inside the limits around the last focus. */
        private void zoomBack() {
            // The target is the nearest limit; the last focus stays fixed while the scale returns.
            float target = Math.max(minZoom, Math.min(maxZoom, scale));
            float start = scale;
            float focusX = lastX;
            float focusY = lastY;
            float anchorX = (getScrollX() + focusX - getPaddingLeft() - offsetX(scale)) / scale;
            float anchorY = (getScrollY() + focusY - getPaddingTop() - offsetY(scale)) / scale;

            zoomAnimation = ValueAnimator.ofFloat(0, 1);
            zoomAnimation.setDuration(250);
            zoomAnimation.setInterpolator(new DecelerateInterpolator());
            zoomAnimation.addUpdateListener(a -> place(
                    MiscUtils.scaleOffset(target, start, (Float) a.getAnimatedValue(), start),
                    anchorX, anchorY, focusX, focusY));
            zoomAnimation.start();
        }
    }

    // --- events ------------------------------------------------------------------

    private void emit(int event) {
        // A scroll-phase event goes out only if the mounter wants it for this id, and it carries
        // the position in dp.
        if (!mounter.wants(id, event)) return;
        mounter.event(id, event, null, 0,
                scroller.getScrollX() / mounter.density, scroller.getScrollY() / mounter.density);
    }

    /** The single child of every scroller, sized at least to the declared content size. */
    public static final class Content extends Box {
        /**
         * Declared size in pixels, set by setContentSize; measurement never goes below it.
         */
        int contentWidth, contentHeight;

        public Content(Context context, Mounter mounter, int id) {
            super(context, mounter, id);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content takes the larger of the declared size and the offered size: declared 300
            // with 500 offered measures 500.
            int width = Math.max(contentWidth, MeasureSpec.getSize(widthMeasureSpec));
            int height = Math.max(contentHeight, MeasureSpec.getSize(heightMeasureSpec));
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

}
