/*
 * Turns raw touch events into a single "tap" emitted through the NshComponentContext. A gesture is
 * rejected if it drifts past the system touch slop or involves a second pointer. onTouchEvent
 * records the down point and marks the gesture as moved when the finger strays or extra pointers
 * appear; on release it calls performClick, which emits only when the view is enabled and
 * attached. The pressed and moved flags hold the gesture state, and reset clears them on cancel,
 * on detach and whenever the view or its window stops being visible. For accessibility the view
 * reports itself as a Button whose enabled state follows the enabled field.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.melritec.nsh.NshComponentContext;

public final class TapView extends View {
    public final NshComponentContext context;
    public final float touchSlop;
    public boolean enabled = true;
    public boolean pressed;
    public boolean moved;
    public float downX;
    public float downY;
    public String label;
    public String hintText;

    public TapView(Context context, NshComponentContext nshComponentContext) {
        super(context);
        this.context = nshComponentContext;

        // The slop is read in pixels for this display, so the threshold scales with screen
        // density.
        touchSlop = (float)ViewConfiguration.get(context).getScaledTouchSlop();

        // The view draws nothing itself and exists only to receive input and focus.
        setWillNotDraw(true);
        setClickable(true);
        setLongClickable(false);
        setFocusable(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    @Override
    public final boolean performClick() {
        if (!this.enabled) {
            return false;
        } else if (!this.isAttachedToWindow()) {
            return false;
        } else {
            super.performClick();
            // The event carries no payload, and the base call above still runs any
            // OnClickListener.
            this.context.emit("tap", null);
            return true;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean result;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a disabled down refuses the whole gesture, so the rest of it
                // is not delivered here.
                if (!enabled) {
                    reset();
                    return false;
                }
                pressed = true;
                moved = false;
                downX = event.getX();
                downY = event.getY();
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pressed) {
                    result = false;
                    break;
                }
                // Once moved is set it stays set until reset, so a finger that strays and comes
                // back still does not count as a tap.
                if (!moved) {
                    if (event.getPointerCount() > 1) {
                        moved = true;
                        result = true;
                        break;
                    } else if (isMovedBeyondSlop(event)) {
                        moved = true;
                        result = true;
                        break;
                    }
                }
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only when the gesture was pressed, never flagged as
                // moved, has one pointer and ends within slop of the down point. For example, with
                // a slop of 8 px, a down at (10,10) and an up at (15,16) are about 7.8 px apart,
                // so the release clicks.
                boolean clicked = pressed
                        && !moved
                        && event.getPointerCount() == 1
                        && !isMovedBeyondSlop(event);

                // State is cleared before performClick, so the click path runs with the view
                // already idle.
                reset();
                if (clicked) performClick();
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                boolean cancelled = pressed;
                reset();
                // A cancel is consumed only if a gesture was in progress.
                result = cancelled;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Any extra finger during a press spoils the tap but keeps the gesture consumed.
                result = pressed;
                if (result) moved = true;
                break;
            default:
                result = pressed;
                break;
        }

        return result;
    }

    /**
     * Checks every batched historical sample of the first pointer and then the current position. A
     * quick excursion beyond the slop that returned inside it is still caught.
     */
    public final boolean isMovedBeyondSlop(MotionEvent event) {
        for(int index = 0; index < event.getHistorySize(); index++) {
            float currentX = event.getHistoricalX(0, index);
            float currentY = event.getHistoricalY(0, index);
            double distance = Math.hypot((currentX - this.downX), (currentY - this.downY));

            if (distance > touchSlop) {
                return true;
            }
        }

        float currentX = event.getX();
        float currentY = event.getY();
        double distance = Math.hypot((currentX - this.downX), (currentY - this.downY));
        return distance > touchSlop;
    }

    public final void reset() {
        this.pressed = false;
        this.moved = false;
    }

    @Override
    public final void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        // Hiding the view mid-press drops the gesture, so a later release cannot fire a stale tap.
        if (visibility != View.VISIBLE) reset();
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        if (visibility != View.VISIBLE) reset();
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(Button.class.getName());
        info.setEnabled(enabled);

        // The hint is set only on API 26 and later, where AccessibilityNodeInfo.setHintText
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hintText != null) {
                info.setHintText(hintText);
            }
        }
    }
}
