/*
 * Shows the platform's left or right text-selection handle drawable as a View inside its own
 * non-focusable PopupWindow, placed over the anchor view's window. The owner positions the handle
 * with place, in coordinates relative to the anchor's window, and the handle remembers that spot
 * in x and y. Touches on the handle are turned into the same window coordinates and passed to
 * Owner as handleDown, then handleMoved with the point where the hotspot should go, then handleUp.
 * The finger's offset from the hotspot is captured on down, so a drag keeps the grab point instead
 * of jumping to the finger. Dragging only lines up if place has run before the touch.
 */
package com.melritec.nsh;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A draggable native-selection handle displayed in a small PopupWindow.
 */
@SuppressLint({"ViewConstructor"})
final class SelectionHandle extends View {
    public interface Owner {
        void handleDown();
        void handleMoved(boolean start, float rawX, float rawY);
        void handleUp();
    }

    final boolean start;
    private final View anchor;
    private final Owner owner;
    private final PopupWindow popup;
    private final Drawable drawable;
    private final int hotspot;
    private float touchDx;
    private float touchDy;
    private int x;
    private int y;

    public SelectionHandle(View anchor, boolean start, Integer color,
                            Owner owner) {
        super(anchor.getContext());
        this.anchor = anchor;
        this.start = start;
        this.owner = owner;
        TypedArray a = getContext().obtainStyledAttributes(new int[]{
            start ? android.R.attr.textSelectHandleLeft
            : android.R.attr.textSelectHandleRight});
        Drawable d = a.getDrawable(0);
        a.recycle();
        // A plain colour is used when the theme has no handle drawable. mutate gives this handle
        // its own state, so tinting it does not change other users of the same drawable.
        drawable = (d != null ? d : new ColorDrawable(0xff3b82f6)).mutate();
        // max(1, …) guards against drawables with no intrinsic size, such as ColorDrawable (-1),
        // so the popup is at least 1×1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, w, h);
        // The hotspot is the x offset inside the drawable that marks the selection edge. For
        // example, with w = 40 a start handle gets 30 and an end handle gets 10.
        hotspot = start ? w * 3 / 4 : w / 4;
        tint(color);
        popup = new PopupWindow(this, w, h, false);
        // Clipping is disabled so the handle can be placed partly off the screen edges. The
        // sub-panel window type keeps it attached above the anchor's window.
        popup.setClippingEnabled(false);
        popup.setSplitTouchEnabled(true);
        popup.setBackgroundDrawable(null);
        popup.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    // Returns where the view's window sits on the screen (screen position minus window position).
    // Subtracting it from raw coordinates gives window coordinates. Example: screen y 300 and
    // window y 100 give an offset of 200.
    public static int[] windowOffset(View view) {
        int[] screen = new int[2];
        int[] window = new int[2];
        view.getLocationOnScreen(screen);
        view.getLocationInWindow(window);
        return new int[]{screen[0] - window[0], screen[1] - window[1]};
    }

    // Tests raw screen coordinates against the handle's on-screen bounds. It is always false while
    // the popup is hidden.
    public boolean contains(float rawX, float rawY) {
        if (!popup.isShowing()) return false;
        int[] screen = new int[2];
        getLocationOnScreen(screen);
        return rawX >= screen[0] && rawX < screen[0] + getWidth()
                && rawY >= screen[1] && rawY < screen[1] + getHeight();
    }

    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    @Override public void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int[] origin = windowOffset(anchor);
                // This is the hotspot position minus the finger position in window space. Example:
                // x = 70, hotspot = 30, finger at window x 105 gives touchDx = -5; if the finger
                // then moves to 125, handleMoved reports 120.
                touchDx = x + hotspot - (event.getRawX() - origin[0]);
                touchDy = y - (event.getRawY() - origin[1]);
                owner.handleDown();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                int[] origin = windowOffset(anchor);
                owner.handleMoved(start,
                    event.getRawX() - origin[0] + touchDx,
                    event.getRawY() - origin[1] + touchDy);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                owner.handleUp();
                return true;
            default:
                return true;
        }
    }

    public void place(float rawX, float rawY) {
        // Shifts left by hotspot so the hotspot, not the popup's corner, lands on the given point.
        // Example: start handle, hotspot 30, place(100, 200) puts the popup at (70, 200).
        int px = Math.round(rawX) - hotspot;
        int py = Math.round(rawY);
        if (popup.isShowing()) {
            // Updates only when the position changed; -1 keeps the popup's current width and
            // height.
            if (px != x || py != y) popup.update(px, py, -1, -1);
        } else {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, px, py);
        }
        x = px;
        y = py;
    }

    // A null colour clears the tint so the drawable's own colours come back. invalidate redraws
    // with the new tint.
    public void tint(Integer color) {
        if (color != null) drawable.setTint(color);
        else drawable.setTintList(null);
        invalidate();
    }
}
