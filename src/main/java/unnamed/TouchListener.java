/*
 * Turns raw touch events into a long-press-then-drag gesture on a HoverAreaView, keeping all
 * gesture state in that view's fields and posting work to its handler. A DOWN records the raw
 * start point and schedules the view's long-press runnable after 320 ms; moving past the touch
 * slop before then cancels it. While the view is tracking, each MOVE updates the drag and restarts
 * a 30-second drag timer, and UP or CANCEL ends the gesture.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class TouchListener implements View.OnTouchListener {
    public final HoverAreaView owner;

    public TouchListener(HoverAreaView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        HoverAreaView hover = owner;
        DelayedRunnable delayedRunnable = hover.longPressRunnable;
        Handler handler = hover.handler;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN that arrives during a tracked drag is consumed without resetting the
                // start point or restarting the timer.
                if (hover.tracking) {
                    return true;
                }
                hover.downX = event.getRawX();
                hover.downY = event.getRawY();
                hover.currentX = hover.downX;
                hover.currentY = hover.downY;
                // Removing before posting keeps at most one pending long press, so a repeated DOWN
                // restarts the 320 ms wait instead of queueing a second callback.
                handler.removeCallbacks(delayedRunnable);
                hover.longPressPending = true;
                handler.postDelayed(delayedRunnable, 320L);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pending long press is cancelled on every UP or CANCEL, tracked or not, so a
                // short tap can never start a drag afterwards.
                hover.cancelPendingLongPress();
                if (hover.tracking) {
                    hover.currentX = event.getRawX();
                    hover.currentY = event.getRawY();
                    // CANCEL passes true as the first argument and UP passes false; the third
                    // depends on whether animation is enabled.
                    boolean cancelled = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                    hover.finishGesture(cancelled, true, HoverAreaView.isAnimationEnabled());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Positions are stored even when not tracking, because the slop test below
                // measures them against the DOWN point.
                hover.currentX = event.getRawX();
                hover.currentY = event.getRawY();
                if (hover.tracking) {
                    hover.updateDrag();
                    DelayedRunnable delayedRunnable2 = hover.dragRunnable;
                    handler.removeCallbacks(delayedRunnable2);
                    // Each MOVE pushes the drag runnable back another 30 seconds, so it runs only
                    // after 30 s without movement.
                    handler.postDelayed(delayedRunnable2, 30000L);
                    return true;
                }
                // Moving beyond the slop before the long press fires cancels it
                if (hover.longPressPending && Math.hypot(hover.currentX - hover.downX, hover.currentY - hover.downY) > hover.touchSlop) {
                    hover.cancelPendingLongPress();
                    return false;
                }
                return false;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is
                // tracked.
                return hover.tracking;
        }
    }
}
