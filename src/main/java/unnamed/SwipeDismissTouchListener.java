/*
 * Drags the container's parent view downward with the finger, and on release either dismisses the
 * sheet or animates the view back. DOWN records dragOffset, MOVE uses it, and UP or CANCEL ends
 * the gesture, so dragOffset only holds a valid value after a DOWN.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** Lets the container's parent be dragged downward and dismisses the sheet once dragged far enough. */
public final class SwipeDismissTouchListener implements View.OnTouchListener {

    // Distance between the raw Y of the pointer and the parent's translation when the drag started.
    public float dragOffset;
    public final WebPageDialog sheet;
    public final FrameLayout container;

    public SwipeDismissTouchListener(WebPageDialog sheet, FrameLayout container) {
        this.sheet = sheet;
        this.container = container;
    }


    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        View parentView = (View) this.container.getParent();
        int actionMasked = event.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    // Clamped at 0 so the view never rises above its resting place. Example: DOWN
                    // at rawY 500 with translation 0 gives an offset of 500, and moving to rawY
                    // 580 sets the translation to 80.
                    float newY = Math.max(0f, event.getRawY() - dragOffset);
                    parentView.setTranslationY(newY);
                    return true;
                }
                // Other actions, such as extra pointers, are not consumed.
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
            } else {
                float translationY = parentView.getTranslationY();
                // A release 64 dp or more below rest dismisses the sheet. A shorter drag falls
                // through to the 150 ms animation back to 0.
                if (translationY >= sheet.dp(64)) {
                    sheet.dismiss();
                    return true;
                }
            }
            parentView.animate().translationY(0f).setDuration(150L).start();
            return true;
        }
        android.view.ViewPropertyAnimator animate = parentView.animate();
        // Cancels any running snap-back, so the offset is measured from where the view actually is
        // now.
        animate.cancel();
        dragOffset = event.getRawY() - parentView.getTranslationY();
        return true;
    }
}
