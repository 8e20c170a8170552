package com.melritec.nsh;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * Press gesture for a mounted view:
 *   - PressIn as soon as the finger goes down, PressOut when the press ends
 *   - Press on release, unless a LongPress already fired
 *   - LongPress after the configured delay
 *   - moving too far before PressIn, leaving the view's bounds, or cancel -> PressOut only
 * Reports through Mounter.press to the pressed node.
 */
final class Pressable {
    private final View view;
    private final Mounter mounter;
    private final int id;
    private final Mounter.PressAt pressTracker = new Mounter.PressAt();

    private boolean tracking, pressedIn, longPressed;
    private float downX, downY;

    // When set, this object reports no press events and only drives the
    // view's press feedback.
    private final boolean feedbackOnly;

    // Link-span mode: a touch landing on a link of a TextBox belongs to
    // that link's node and uses the link's wanted events.
    private boolean span;
    private int node;
    private long nodeEvents;

    private final Runnable pressIn = new Runnable() { public void run() { pressIn(); } };
    private final Runnable longPress = new Runnable() { public void run() { longPress(); } };

    public Pressable(View view, Mounter mounter, int id) {
        this(view, mounter, id, false);
    }

    public Pressable(View view, Mounter mounter, int id, boolean feedbackOnly) {
        this.view = view;
        this.mounter = mounter;
        this.id = id;
        this.feedbackOnly = feedbackOnly;
    }

    public boolean ownWanted() {
        return mounter.handlesPress(id);
    }

    private boolean wants(int what) {
        if (feedbackOnly) return false;
        // Link spans test bit `what` of the link's own event mask. The 1L keeps bits up to 63
        // valid, e.g. what 13 checks 1L << 13.
        return span ? (nodeEvents & (1L << what)) != 0 : mounter.wants(id, what);
    }

    private void event(int what) {
        if (wants(what)) mounter.press(node, what, view, pressTracker);
    }

    private boolean insideScrollView() {
        ViewParent p = view.getParent();
        while (p != null) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView) return true;
            p = p.getParent();
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Node, span and nodeEvents are chosen only here on DOWN and are kept for the rest of
            // the gesture. Returning false declines the gesture, so later events of this touch do
            // not reach this view.
            int link = (!feedbackOnly && view instanceof TextBox)
                    ? ((TextBox) view).linkAt(event.getX(), event.getY()) : -1;
            span = link >= 0;
            if (span) {
                node = ((TextBox) view).linkNode(link);
                nodeEvents = ((TextBox) view).linkEvents(link);
            } else if (feedbackOnly || ownWanted()) {
                node = id;   // the view itself handles this press
            } else {
                return false;   // nothing wants this press
            }
        }
        // The tracker sees every event, DOWN included, before any report that passes it on.
        if (!feedbackOnly) pressTracker.track(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                tracking = true;
                pressedIn = false;
                longPressed = false;
                pressIn();
                if (wants(Native.LONG_PRESS)) {
                    // links use the system long-press timeout, the view its own delay
                    view.postDelayed(longPress,
                        span
                            ? android.view.ViewConfiguration.getLongPressTimeout()
                            : mounter.longPressDelay(id));
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float touchSlop = android.view.ViewConfiguration
                        .get(view.getContext()).getScaledTouchSlop();
                // the finger may stray a little outside the view before the press ends
                float tolerance = mounter.density * 20;
                // The bounds grow by 20 dp on every side, e.g. 40 px at density 2, so a press
                // survives a small slip past the edge.
                boolean inside = event.getX() >= -tolerance && event.getY() >= -tolerance
                        && event.getX() <= view.getWidth() + tolerance
                        && event.getY() <= view.getHeight() + tolerance;
                float dx = event.getX() - downX, dy = event.getY() - downY;
                // Leaving the grown bounds always ends the press. Moving more than four touch
                // slops ends it only while PressIn has not fired yet.
                if (tracking && (!inside || (!pressedIn && Math.hypot(dx, dy) > touchSlop * 4))) {
                    tracking = false;
                    pressOut();   // scrolled / dragged away — not a press
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (tracking) {
                    if (!pressedIn) pressIn();
                    // The order on release is PressIn if still missing, then PressOut, then Press
                    // unless a LongPress fired.
                    boolean wasLong = longPressed;
                    pressOut();
                    if (!wasLong) event(Native.PRESS);
                }
                tracking = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                tracking = false;
                pressOut();
                return true;
            }
        }
        return true;
    }

    private void pressIn() {
        // This blocks a second PressIn and a delayed call that lands after the press ended.
        if (pressedIn || !tracking) return;
        pressedIn = true;
        event(Native.PRESS_IN);
        // link spans get no visual feedback of the view itself
        if (!span) mounter.pressFeedback(view, id, true, downX, downY);
    }

    private void pressOut() {
        // Dropping pending callbacks keeps a long press from firing after the finger is up or the
        // press was cancelled.
        view.removeCallbacks(pressIn);
        view.removeCallbacks(longPress);
        // PressOut and the feedback reset follow only a PressIn, and only once for each.
        if (pressedIn) {
            pressedIn = false;
            event(Native.PRESS_OUT);
            if (!span) mounter.pressFeedback(view, id, false, downX, downY);
        }
    }

    private void longPress() {
        // A callback that runs after the press ended does nothing.
        if (!tracking) return;
        if (!pressedIn) pressIn();
        longPressed = true;
        event(Native.LONG_PRESS);
    }

    // Activates the view's own node without a touch.
    public void click() {
        // This ignores the touch state and always reports to the view's own id, never to a link
        // node.
        if (mounter.wants(id, Native.PRESS)) {
            mounter.event(id, Native.PRESS);
        }
    }

    // Ends a running press without reporting a Press.
    public void cancel() {
        // When no press is running this does nothing, so no stray PressOut is sent.
        if (!tracking) return;
        tracking = false;
        pressOut();
    }
}
